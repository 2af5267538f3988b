/*
 * Shows a script node in the file structure under the fixed label "Script" with the Gradle
 * file-type icon, and always lets it hold presentable children.
 */
package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.IconKeys

internal object Script : KotlinDeclaration() {
    override fun canContainsPresentableChildren(node: SyntaxNode): Boolean = true

    override fun presentation(node: SyntaxNode): String = "Script"

    override fun icon(node: SyntaxNode): ThemeKey<String> = IconKeys.FileTypes.gradle
}
