package fleet.language.kotlin.editor.typingAssists

import andel.editor.TransientEditor
import fleet.frontend.editor.typing.EnterInput
import fleet.frontend.editor.typing.Propagation
import fleet.frontend.editor.typing.TypingAssistBuilder
import fleet.frontend.lang.enterHandler.performEnterWithIndenter
import fleet.frontend.lang.indent.getIndenter

/**
 * Breaks the line and indents the new one with the document's indenter.
 */
internal class KotlinEnterTypingAssistsKotlinEnterIndentAwareClosure1x1(
  private val enter: TypingAssistBuilder.Enter,
) : suspend (TransientEditor, EnterInput) -> Propagation {
  override suspend fun invoke(editor: TransientEditor, input: EnterInput): Propagation {
    performEnterWithIndenter(editor, getIndenter(editor.document))
    return enter.stopPropagation
  }
}
