/*
 * Aligns every line inside a supertype list with the list's first child. It ignores which child or
 * line is being indented, so wrapped entries line up under the first one.
 */
package fleet.language.kotlin

import andel.text.Text
import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.lang.Indent
import fleet.frontend.lang.NodeIndentAspect

internal class KotlinSuperTypeList : NodeIndentAspect {
    override fun indentForChild(
        parent: SyntaxNode,
        child: SyntaxNode?,
        lineStart: Long,
        text: Text,
        path: FileAddress?,
        editorConfig: EditorConfigs
    ): Indent {
        return Indent.createIndent(editorConfig, path, parent.firstChild(), text)
    }
}
