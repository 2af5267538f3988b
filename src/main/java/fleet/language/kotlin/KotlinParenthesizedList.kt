/*
 * Indents lines inside a parenthesized expression. A line starting with the closing parenthesis
 * follows BaseBraceBlock's own rule. Any other line lines up with the parent's first child when
 * multiline binary expressions are set to align, and otherwise gets a continuation indent from the
 * parent's line start.
 */
package fleet.language.kotlin

import andel.text.Text
import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.continuationIndentSize
import fleet.frontend.lang.BaseBraceBlock
import fleet.frontend.lang.Indent
import fleet.frontend.lang.NodeIndentGuideType
import fleet.org.jetbrains.kotlin.lexer.KtTokens

internal class KotlinParenthesizedList : BaseBraceBlock(KtTokens.LPAR, KtTokens.RPAR, NodeIndentGuideType.None) {
    override fun indentForChild(
        parent: SyntaxNode,
        child: SyntaxNode?,
        lineStart: Long,
        text: Text,
        path: FileAddress?,
        editorConfig: EditorConfigs
    ): Indent {
        if(child?.type == KtTokens.RPAR) return super.indentForChild(parent, child, lineStart, text, path, editorConfig)
        return if(editorConfig.isAlignMultilineBinaryExpression(path)) {
            Indent.createIndent(editorConfig, path, parent.firstChild(), text)
        } else {
            Indent.createIndentRelativeLineStart(editorConfig, path, parent, text, editorConfig.continuationIndentSize(path))
        }
    }
}
