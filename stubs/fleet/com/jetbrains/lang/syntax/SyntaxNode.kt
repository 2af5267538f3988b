// Stand-in for the host's syntax tree (fleet.com.jetbrains.lang.syntax): read-only nodes over the tree
// that the served Kotlin parser builds, with offsets from the start of the parsed text.
package fleet.com.jetbrains.lang.syntax

import org.jetbrains.kotlin.com.intellij.lang.ASTNode

class SyntaxNode(val astNode: ASTNode, private val root: ASTNode) {
  val type: Any get() = astNode.elementType
  val startOffset: Long get() = (astNode.startOffset - root.startOffset).toLong()
  val endOffset: Long get() = startOffset + astNode.textLength
  val text: CharSequence get() = astNode.chars

  fun parent(): SyntaxNode? = if (astNode === root) null else astNode.treeParent?.let(::wrap)
  fun firstChild(): SyntaxNode? = astNode.firstChildNode?.let(::wrap)
  fun lastChild(): SyntaxNode? = astNode.lastChildNode?.let(::wrap)
  fun nextSibling(): SyntaxNode? = if (astNode === root) null else astNode.treeNext?.let(::wrap)
  fun prevSibling(): SyntaxNode? = if (astNode === root) null else astNode.treePrev?.let(::wrap)

  private fun wrap(node: ASTNode) = SyntaxNode(node, root)
  override fun equals(other: Any?): Boolean = other is SyntaxNode && other.astNode === astNode
  override fun hashCode(): Int = System.identityHashCode(astNode)
  override fun toString(): String = "$type"
}

val SyntaxNode.length: Long get() = endOffset - startOffset

fun SyntaxNode.children(): Sequence<SyntaxNode> = generateSequence(firstChild()) { it.nextSibling() }

fun SyntaxNode.findFirstChild(type: Any): SyntaxNode? = children().firstOrNull { it.type == type }

fun SyntaxNode.ancestors(withSelf: Boolean = false): Sequence<SyntaxNode> =
  generateSequence(if (withSelf) this else parent()) { it.parent() }

fun SyntaxNode.siblings(forward: Boolean = true, withSelf: Boolean = false): Sequence<SyntaxNode> =
  generateSequence(if (withSelf) this else step(forward)) { it.step(forward) }

private fun SyntaxNode.step(forward: Boolean) = if (forward) nextSibling() else prevSibling()

/** The innermost non-empty node whose range holds [offset] (start inclusive, end exclusive). */
@JvmName("leafAt")
fun SyntaxNode.leafByOffset(offset: Long): SyntaxNode? {
  if (offset < startOffset || offset >= endOffset) return null
  var node = this
  while (true) node = node.children().firstOrNull { offset < it.endOffset && it.length > 0 } ?: return node
}

fun leafByOffset(root: SyntaxNode, offset: Long): SyntaxNode? = root.leafByOffset(offset)

/** The leaves (nodes without children, empty ones too) left of this one in text order; this one first unless [skipSelf]. */
fun SyntaxNode.sequenceLeft(skipSelf: Boolean): Sequence<SyntaxNode> =
  generateSequence(if (skipSelf) nextLeaf(false) else this) { it.nextLeaf(false) }

/** The leaves right of this one in text order; this one first unless [skipSelf]. */
fun SyntaxNode.sequenceRight(skipSelf: Boolean): Sequence<SyntaxNode> =
  generateSequence(if (skipSelf) nextLeaf(true) else this) { it.nextLeaf(true) }

private fun SyntaxNode.nextLeaf(forward: Boolean): SyntaxNode? =
  ancestors(withSelf = true).firstNotNullOfOrNull { it.step(forward) }
    ?.let { start -> generateSequence(start) { if (forward) it.firstChild() else it.lastChild() }.last() }
