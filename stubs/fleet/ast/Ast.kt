// Stand-in for the host's parsed documents (fleet.ast): a syntax tree with what the language's
// highlighting extender computed for it, and the tree of an editor's current text.
package fleet.ast

import andel.editor.TransientEditor
import andel.text.TextRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.AspectId
import fleet.frontend.lang.CommentNodeType
import fleet.frontend.lang.syntax

class AST<T>(private val root: SyntaxNode, val data: T) {
  fun root(): SyntaxNode = root
}

val SyntaxNode.textRange: TextRange get() = TextRange(startOffset, endOffset)

object CommentNodeAspect : AspectId<CommentNodeType>

fun TransientEditor.getActualAST(): AST<*>? = document.syntax()
