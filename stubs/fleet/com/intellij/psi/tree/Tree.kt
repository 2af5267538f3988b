// Stand-in for the host's repackaged copy of the platform's element types: the served compiler's.
package fleet.com.intellij.psi.tree

typealias IElementType = org.jetbrains.kotlin.com.intellij.psi.tree.IElementType
typealias TokenSet = org.jetbrains.kotlin.com.intellij.psi.tree.TokenSet
