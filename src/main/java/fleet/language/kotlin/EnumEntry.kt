/*
 * Labels an enum entry node by the text of id(node), or null when that is absent, and gives it the
 * enum icon.
 */
package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.IconKeys

object EnumEntry : KotlinDeclaration() {
    override fun presentation(node: SyntaxNode): String? = id(node)?.text?.toString()

    override fun icon(node: SyntaxNode): ThemeKey<String> = IconKeys.Nodes.enum
}
