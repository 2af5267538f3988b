/*
 * Indents every line of a when entry by one indentSize step relative to the entry node itself. It
 * ignores the child and the line offset, so a continued branch sits one level deeper than the
 * entry.
 */
package fleet.language.kotlin

import andel.text.Text
import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.indentSize
import fleet.frontend.lang.Indent
import fleet.frontend.lang.NodeIndentAspect

internal class KotlinWhenEntry : NodeIndentAspect {
    override fun indentForChild(
        parent: SyntaxNode,
        child: SyntaxNode?,
        lineStart: Long,
        text: Text,
        path: FileAddress?,
        editorConfig: EditorConfigs
    ): Indent {
        return Indent.createIndent(editorConfig, path, parent, text, editorConfig.indentSize(path))
    }
}
