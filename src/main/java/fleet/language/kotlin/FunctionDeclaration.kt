/*
 * Labels a function node as its name, parameter text and optional return type, and gives it the
 * function icon.
 */
package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.IconKeys

object FunctionDeclaration : KotlinDeclaration() {
    override fun presentation(node: SyntaxNode): String? {
        val declarationName = id(node)?.text ?: return null
        // Missing params give "()" and a missing type adds no suffix, so an id of foo with neither
        // yields foo().
        return "$declarationName${params(node)?.text ?: "()"}${
            if (type(node) == null) ""
            else ": ${type(node)?.text}"
        }"
    }

    override fun icon(node: SyntaxNode): ThemeKey<String> = IconKeys.Nodes.function
}
