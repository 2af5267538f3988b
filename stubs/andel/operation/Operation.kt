// Stand-in for the host's text edits (andel): replacements at offsets of one text, composable with `+`.
package andel.operation

class Operation(val edits: List<Edit>, val docLength: Long) {
  class Edit(val offset: Long, val deleted: String, val inserted: String)

  /** Applies the edits, all at offsets of [text]; at one offset an insertion goes before a deletion. */
  fun apply(text: String): String {
    require(text.length.toLong() == docLength) { "operation built for another text" }
    val result = StringBuilder()
    var at = 0
    for (edit in edits.sortedWith(compareBy({ it.offset }, { it.deleted.isNotEmpty() }))) {
      result.append(text, at, edit.offset.toInt()).append(edit.inserted)
      at = maxOf(at, (edit.offset + edit.deleted.length).toInt())
    }
    return result.append(text, at, text.length).toString()
  }

  companion object {
    fun replaceAt(offset: Long, deleted: String, inserted: String, docLength: Long): Operation =
      Operation(listOf(Edit(offset, deleted, inserted)), docLength)
    fun deleteAt(offset: Long, deleted: String, docLength: Long): Operation = replaceAt(offset, deleted, "", docLength)
    fun insertAt(offset: Long, inserted: String, docLength: Long): Operation = replaceAt(offset, "", inserted, docLength)
  }
}

operator fun Operation.plus(other: Operation): Operation {
  require(docLength == other.docLength) { "operations built for different texts" }
  return Operation(edits + other.edits, docLength)
}
