package fleet.language.kotlin.editor.typingAssists

import andel.editor.TransientEditor
import andel.operation.Operation
import java.util.concurrent.atomic.AtomicReference

/**
 * Puts the whitespace that followed the previous line's margin after the caret's margin.
 */
internal class KotlinEnterInMultilineStringTypingAssistsMultilineStringEnterClosure1x1x3(
  private val editor: TransientEditor,
  private val caretOffset: AtomicReference<Long?>,
  private val whiteSpaceAfterMargin: String,
) : () -> Unit {
  override fun invoke() {
    val document = editor.document
    document.edit(Operation.insertAt(caretOffset.get()!!, whiteSpaceAfterMargin, document.text.charCount))
  }
}
