/*
 * Describes a Kotlin script-initializer node for the structure view: it may hold presentable
 * children, uses a fixed file-type icon, and is labelled by a name taken from its first call.
 */
package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.IconKeys
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object ScriptInitializer : KotlinDeclaration() {
  override fun canContainsPresentableChildren(node: SyntaxNode): Boolean {
    return true
  }

  /**
   * Takes the text of the reference inside the first call child, so a call `foo { }` gives "foo";
   * null if either node is missing.
   */
  override fun presentation(node: SyntaxNode): String? {
    return node.findFirstChild(KtNodeTypes.CALL_EXPRESSION)
      ?.let { callExpression ->
        callExpression.findFirstChild(KtNodeTypes.REFERENCE_EXPRESSION)
      }
      ?.text
      ?.toString()
  }

  override fun icon(node: SyntaxNode): ThemeKey<String> {
    return IconKeys.FileTypes.less
  }
}
