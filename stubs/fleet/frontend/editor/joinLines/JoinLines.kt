// Stand-in for the host's join-lines action: for the line break after a line it asks the language's
// handlers in turn; when none takes it, the break and the whitespace around it become one space.
package fleet.frontend.editor.joinLines

import andel.editor.Caret
import andel.editor.TransientEditor
import andel.editor.moveCarets
import andel.operation.Operation
import andel.text.line
import fleet.kernel.plugins.ContributionScope

interface JoinLinesHandler {
  /** Handles the break between [beforeBreakOffset] (end of a line's text) and [afterBreakOffset]; true when it did. */
  suspend fun TransientEditor.beforeBreaksDeletion(beforeBreakOffset: Long, afterBreakOffset: Long): Boolean
}

suspend fun TransientEditor.joinLines(line: Long) {
  val view = document.text.view()
  if (line + 1 >= view.lineCount) return
  val text = document.text.toString()
  val before = text.substring(0, view.lineEndOffset(line.line)).trimEnd(' ', '\t').length.toLong()
  val nextStart = view.lineStartOffset((line + 1).line)
  val after = nextStart + text.substring(nextStart, view.lineEndOffset((line + 1).line)).takeWhile { it == ' ' || it == '\t' }.length.toLong()
  for (handler in ContributionScope.host.joinLinesHandlers[document.language].orEmpty()) {
    if (with(handler) { beforeBreaksDeletion(before, after) }) return
  }
  val space = if (after == view.lineEndOffset((line + 1).line).toLong() || before == view.lineStartOffset(line.line).toLong()) "" else " "
  document.edit(Operation.replaceAt(before, text.substring(before.toInt(), after.toInt()), space, document.text.charCount))
  moveCarets(listOf(Caret(before)))
}
