/*
 * Labels a type alias as "typealias Name = Type", leaves out " = Type" when no type is found, and
 * gives no label when the name is missing.
 */
package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.IconKeys

internal object TypeAliasDeclaration : KotlinDeclaration() {
  override fun presentation(node: SyntaxNode): String? {
    val id = id(node)?.text ?: return null
    val type = type(node)?.text
    return "typealias ${id}${type?.let { " = $type" } ?: ""}"
  }

  override fun icon(node: SyntaxNode): ThemeKey<String> {
    return IconKeys.Nodes.type
  }

}
