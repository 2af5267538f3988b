package fleet.language.kotlin.editor.typingAssists

import andel.editor.TransientEditor
import java.util.concurrent.atomic.AtomicReference

/**
 * Gives the caret's line an indent [indent] columns wide and the margin character, when there is one.
 */
internal class KotlinEnterInMultilineStringTypingAssistsMultilineStringEnterClosure1x1x1(
  private val caretOffset: AtomicReference<Long?>,
  private val indent: Int,
  private val marginChar: Char?,
  private val editor: TransientEditor,
  private val settings: MultilineSettings,
) : () -> Unit {
  override fun invoke() {
    forceIndent(caretOffset.get()!!, indent, marginChar, editor.document, settings)
  }
}
