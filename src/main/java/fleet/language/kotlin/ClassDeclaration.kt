/*
 * Describes Kotlin class declaration nodes: each is labelled by the text of id(node), or null
 * without one, shown with the class icon, and allowed presentable children.
 */
package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.IconKeys

object ClassDeclaration : KotlinDeclaration() {

    override fun canContainsPresentableChildren(node: SyntaxNode): Boolean = true

    override fun presentation(node: SyntaxNode): String? = id(node)?.text?.toString()

    override fun icon(node: SyntaxNode): ThemeKey<String> = IconKeys.Nodes.`class`
}
