/*
 * Registers an Enter assist with MIN priority for a single caret, active when the autoIndent
 * setting is smart or unset. It breaks the line, lets the document's indenter place the new one,
 * and stops propagation.
 */
package fleet.language.kotlin.editor.typingAssists

import andel.editor.TransientEditor
import fleet.frontend.editor.editorconfig.CommonTypingSettingsKeys
import fleet.frontend.editor.editorconfig.CommonTypingSettingsValues
import fleet.frontend.editor.typing.EnterInput
import fleet.frontend.editor.typing.Propagation
import fleet.frontend.editor.typing.TypingAssistBuilder
import fleet.frontend.editor.typing.TypingAssistsPriority
import fleet.frontend.lang.enterHandler.performEnterWithIndenter
import fleet.frontend.lang.indent.getIndenter

internal object KotlinEnterIndentAware : (TypingAssistBuilder.Enter) -> Unit {
  override fun invoke(enter: TypingAssistBuilder.Enter) {
    with(enter) {
      selectionFilter = onlyCaret
      // MIN priority leaves Enter assists with a higher priority, such as the multiline-string
      // one, to run first.
      priority = TypingAssistsPriority.MIN
      // A null value means autoIndent is unset, which is treated like smart.
      condition(
        equals(CommonTypingSettingsKeys.autoIndent,
               or(CommonTypingSettingsValues.smart, null)))
      handler(EnterWithIndenter(enter))
    }
  }
}

/**
 * Breaks the line and indents the new one with the document's indenter.
 */
internal class EnterWithIndenter(
  private val enter: TypingAssistBuilder.Enter,
) : suspend (TransientEditor, EnterInput) -> Propagation {
  override suspend fun invoke(editor: TransientEditor, input: EnterInput): Propagation {
    // Looks up the indenter for the document itself; for both Kotlin languages the plug-in
    // registers a KotlinIndenter.
    performEnterWithIndenter(editor, getIndenter(editor.document))
    // Always stops propagation, so no assist runs after this one.
    return enter.stopPropagation
  }
}
