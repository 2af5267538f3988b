// Stand-in for the host's Enter handling (fleet.frontend.lang.enterHandler): a new line indented by an
// indenter or like the previous one, and closing a `{` left unmatched before the caret.
package fleet.frontend.lang.enterHandler

import andel.editor.Caret
import andel.editor.MutableDocument
import andel.editor.TransientEditor
import andel.editor.insert
import andel.editor.insertBeforeCaret
import andel.editor.moveCarets
import andel.operation.Operation
import andel.text.leadingWhitespace
import andel.text.textLineAtOffset
import andel.text.trailingWhiteSpaceAtOffset
import fleet.ast.AST
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.length
import fleet.com.jetbrains.lang.syntax.sequenceLeft
import fleet.frontend.lang.BraceNodeAspect
import fleet.frontend.lang.Indenter
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.descendants
import fleet.frontend.lang.indent.reindentLine

object EnterAfterUnmatchedBraceHandler {
  /** Where the closing brace goes by default: after the rest of the caret's line, or at the caret before a closing bracket. */
  @Suppress("UNUSED_PARAMETER")
  fun calcRBraceOffset(offset: Long, ast: AST<*>, document: MutableDocument): Long {
    val view = document.text.view()
    val rest = view.string(offset.toInt(), view.lineEndOffset(view.lineAt(offset.toInt())))
    return if (rest.isBlank() || rest.trimStart().first() in ")]") offset else offset + rest.trimEnd().length
  }
}

/**
 * When the last non-blank token before [offset] opens one of [braces] and the document holds more of that brace's
 * tokens than of its partner's, puts the partner on a line of its own at the offset [rBraceOffset] gives, level with
 * the opening line. Braces are counted rather than paired through the tree, since the parser pairs an inner brace with
 * the next free partner.
 */
fun handleEnterAfterUnmatchedBrace(editor: TransientEditor, ast: AST<*>, offset: Long, braces: Collection<BraceNodeAspect>,
                                   rBraceOffset: (Long, AST<*>, MutableDocument) -> Long): Boolean {
  val brace = ast.root().leafByOffset(offset - 1)?.sequenceLeft(false)?.firstOrNull { it.length > 0 && it.text.isNotBlank() }
              ?: return false
  val aspect = braces.firstOrNull { it.brace == brace.type && !it.searchBackward } ?: return false
  val types = ast.root().descendants().map { it.type }.toList()
  if (types.count { it == aspect.partner } >= types.count { it == aspect.brace }) return false
  val at = rBraceOffset(offset, ast, editor.document)
  val indent = editor.document.text.view().textLineAtOffset(brace.startOffset.toInt()).leadingWhitespace()
  editor.insert(at, "\n$indent" + when (brace.text.toString()) { "(" -> ")"; "[" -> "]"; else -> "}" })
  return true
}

/** Breaks the line at the caret and indents the new line with [indenter]. */
fun performEnterWithIndenter(editor: TransientEditor, indenter: Indenter) {
  editor.insertBeforeCaret("\n")
  val line = editor.document.text.view().lineAt(editor.currentCaret.offset.toInt()).line
  editor.moveCarets(listOf(Caret(editor.reindentLine(line, IndentingMode.NewLine, indenter))))
}

/** Breaks the line at the caret, dropping the blanks after it, and gives the new line the indent of the caret's line. */
fun TransientEditor.performEnterPreserveIndent() {
  val view = document.text.view()
  val blanks = view.string(currentCaret.offset.toInt(), currentCaret.offset.toInt() + view.trailingWhiteSpaceAtOffset(currentCaret.offset.toInt()))
  document.edit(Operation.deleteAt(currentCaret.offset, blanks, document.text.charCount))
  insertBeforeCaret("\n" + view.textLineAtOffset(currentCaret.offset.toInt()).leadingWhitespace())
}
