package fleet.language.kotlin.navigator

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * The node's type as an IntelliJ element type, or null when it is of another kind.
 */
fun SyntaxNode.getTypeAsIElementType(): IElementType? = type as? IElementType

/**
 * Both functions take one SyntaxNode on the JVM, so without the rename their signatures would
 * clash.
 */
@JvmName("typeAsIElementType")
fun getTypeAsIElementType(node: SyntaxNode): IElementType? = node.getTypeAsIElementType()
