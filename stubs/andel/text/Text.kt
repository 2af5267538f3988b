// Stand-in for the host's text model (andel): an immutable text, its views, lines and line numbers.
package andel.text

class Text(private val chars: String) {
  val charCount: Long get() = chars.length.toLong()
  val lineCount: Line get() = Line(chars.count { it == '\n' } + 1L)
  fun view(): TextView = TextView(chars)
  override fun toString(): String = chars
}

@JvmInline
value class Line(val line: Long) {
  operator fun plus(other: Line): Line = Line(line + other.line)
}

val Long.line: Line get() = Line(this)
val Int.line: Line get() = Line(toLong())

data class TextRange(val start: Long, val end: Long) {
  operator fun contains(other: TextRange): Boolean = start <= other.start && other.end <= end
}

class TextView(private val chars: CharSequence) {
  private val lineStarts: List<Int> by lazy { listOf(0) + chars.indices.filter { chars[it] == '\n' }.map { it + 1 } }
  val isEmpty: Boolean get() = chars.isEmpty()
  fun asCharSequence(): CharSequence = chars
  fun string(from: Int, to: Int): String = chars.substring(from, to)
  fun lineAt(offset: Int): Line = Line(lineStarts.indexOfLast { it <= offset }.toLong())
  fun lineStartOffset(line: Line): Int = lineStarts[line.line.toInt()]
  fun lineEndOffset(line: Line): Int = lineStarts.getOrNull(line.line.toInt() + 1)?.minus(1) ?: chars.length
  val lineCount: Int get() = lineStarts.size
}

class TextLine(private val view: TextView, val lineNumber: Long, private val withSeparator: Boolean = false) {
  val range: TextRange
    get() = TextRange(view.lineStartOffset(lineNumber.line).toLong(), view.lineEndOffset(lineNumber.line).toLong())
  fun asCharSequence(): CharSequence {
    val end = if (withSeparator && range.end < view.asCharSequence().length) range.end + 1 else range.end
    return view.string(range.start.toInt(), end.toInt())
  }
  fun next(): TextLine? = if (lineNumber + 1 < view.lineCount) TextLine(view, lineNumber + 1, withSeparator) else null
}

class TextLines(private val view: TextView, private val withSeparators: Boolean) : Sequence<TextLine> {
  override fun iterator(): Iterator<TextLine> = (0 until view.lineCount).map { TextLine(view, it.toLong(), withSeparators) }.iterator()
  fun offsetToLineNumber(offset: Long): Long = view.lineAt(offset.toInt()).line
}

fun TextView.textLines(withSeparators: Boolean = false): TextLines = TextLines(this, withSeparators)
fun TextView.textLine(line: Line): TextLine = TextLine(this, line.line)
fun TextView.textLineAtOffset(offset: Int): TextLine = textLine(lineAt(offset))
fun TextView.indentOfLine(line: Line): Int = textLine(line).leadingWhitespace().length
fun TextView.trailingWhiteSpaceAtOffset(offset: Int): Int =
  asCharSequence().drop(offset).takeWhile { it == ' ' || it == '\t' }.length
fun TextLine.leadingWhitespace(): String = asCharSequence().takeWhile { it == ' ' || it == '\t' }.toString()
fun TextLine.dropLeadingWhitespace(): TextView = TextView(asCharSequence().drop(leadingWhitespace().length))
