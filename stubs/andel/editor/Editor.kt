// Stand-in for the host's editor model (andel): a mutable document with carets, and the editor on it.
package andel.editor

import andel.operation.Operation
import andel.text.Text
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import kotlinx.coroutines.CoroutineName
import kotlin.coroutines.CoroutineContext

class MutableDocument(fileAddress: FileAddress?, text: Text) : DocumentEntity(fileAddress, text) {
  val carets: MutableList<Long> = mutableListOf(0L)
  val length: Long get() = text.charCount

  /** Applies [operation]; carets after an edit move with the text, a caret at an insertion stays before it. */
  fun edit(operation: Operation) {
    text = Text(operation.apply(text.toString()))
    carets.replaceAll { pos ->
      operation.edits.filter { it.offset < pos }.fold(pos) { result, e ->
        if (pos >= e.offset + e.deleted.length) result + e.inserted.length - e.deleted.length
        else result + e.offset + e.inserted.length - pos
      }
    }
  }
}

class TransientEditor(val document: MutableDocument) {
  val currentCaret: Caret get() = Caret(document.carets.first())
  val selection: Selection get() = Selection(document.carets.map { it..it })
}

class Caret(val offset: Long) {
  fun move(position: CaretPosition): Caret = Caret(position.offset)
}

class CaretPosition(val offset: Long)

/** Ranges of the selection, each from its first to its last offset; a caret is an empty range. */
class Selection(val ranges: List<LongRange>) {
  constructor(range: LongRange) : this(listOf(range))
  val start: Long get() = ranges.first().first
  val min: Long get() = ranges.minOf { it.first }
  val max: Long get() = ranges.maxOf { it.last }
  val isEmpty: Boolean get() = ranges.all { it.first == it.last }
  val isSingleCaret: Boolean get() = ranges.size == 1
  fun coroutineContext(): CoroutineContext = CoroutineName("selection $ranges")
}

enum class ReplaceStopsUpdateStrategy { ShiftRightGreedy }

fun TransientEditor.moveCarets(carets: List<Caret>) {
  document.carets.clear()
  document.carets += carets.map { it.offset }
}

fun TransientEditor.insert(offset: Long, text: String) {
  document.edit(Operation.insertAt(offset, text, document.text.charCount))
}

fun TransientEditor.insertBeforeCaret(text: String) {
  val offset = currentCaret.offset
  insert(offset, text)
  moveCarets(listOf(Caret(offset + text.length)))
}
