// Stand-in for the host's token sequence: the non-empty tokens of a parsed text, in order.
package fleet.com.intellij.psi

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.length
import fleet.frontend.lang.descendants

class ITokenSequence(root: SyntaxNode) {
  class Token(val type: IElementType, val start: Int, val end: Int, val text: String)

  val tokens: List<Token> = root.descendants().filter { it.firstChild() == null && it.length > 0 }
    .map { Token(it.type as IElementType, it.startOffset.toInt(), it.endOffset.toInt(), it.text.toString()) }.toList()
}
