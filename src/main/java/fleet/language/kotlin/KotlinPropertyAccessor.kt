/*
 * Indents every line inside a property accessor relative to the parent's line start, using no
 * explicit size, whatever the child, offset or settings. LPAR and RPAR delimit the block, and a
 * regular indent guide is shown.
 */
package fleet.language.kotlin

import andel.text.Text
import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.lang.BaseBraceBlock
import fleet.frontend.lang.Indent
import fleet.frontend.lang.NodeIndentGuideType
import fleet.org.jetbrains.kotlin.lexer.KtTokens

internal class KotlinPropertyAccessor : BaseBraceBlock(KtTokens.LPAR, KtTokens.RPAR, NodeIndentGuideType.Regular) {
    override fun indentForChild(
        parent: SyntaxNode,
        child: SyntaxNode?,
        lineStart: Long,
        text: Text,
        path: FileAddress?,
        editorConfig: EditorConfigs
    ): Indent {
        return Indent.createIndentRelativeLineStart(editorConfig, path, parent, text)
    }
}
