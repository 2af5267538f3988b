/*
 * Lists an object declaration in the file structure by its identifier text, with the object icon,
 * and always lets it hold presentable children. An object with no identifier has a null
 * presentation.
 */
package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.IconKeys

internal object ObjectDeclaration : KotlinDeclaration() {
    override fun canContainsPresentableChildren(node: SyntaxNode): Boolean = true

    override fun presentation(node: SyntaxNode): String? = id(node)?.text?.toString()

    override fun icon(node: SyntaxNode): ThemeKey<String> = IconKeys.Nodes.`object`
}
