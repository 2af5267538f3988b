/*
 * Chooses the indent of a line inside a Kotlin binary expression from its operator token, which is
 * the first child of the expression's operation reference. Elvis indents by continuation or normal
 * size, as editorconfig says. Assignments use normal size. The listed arithmetic, comparison and
 * logical operators defer to BinaryExpression with the two predicates below. All other operators
 * use continuation size, and each indent computed here is measured from the parent's line start.
 */
package fleet.language.kotlin

import andel.text.Text

import fleet.api.FileAddress
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.continuationIndentSize
import fleet.frontend.editor.editorconfig.indentSize
import fleet.frontend.lang.BinaryExpression
import fleet.frontend.lang.Indent
import fleet.frontend.lang.indent.DefaultNodeIndent
import fleet.language.kotlin.navigator.getTypeAsIElementType
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

object KotlinBinaryExpression : BinaryExpression(
    IsAlignBinaryOperands,
    IsBinaryOperand
) {

    override fun indentForChild(
        parent: SyntaxNode,
        child: SyntaxNode?,
        lineStart: Long,
        text: Text,
        path: FileAddress?,
        editorConfig: EditorConfigs
    ): Indent {
        // Without an operation reference, or without a child inside it, the DefaultNodeIndent
        // result is returned unchanged.
        val operator = (parent.findFirstChild(KtNodeTypes.OPERATION_REFERENCE)?.firstChild() ?: return DefaultNodeIndent.indentForChild(
            parent, child, lineStart, text, path, editorConfig
        )).type as IElementType

        return when (operator) {
            // This branch is checked before the alignment set, which also holds ELVIS, so elvis
            // lines never reach the aligned path.
            KtTokens.ELVIS -> {
                // The key defaults to true, so with no setting an elvis line takes continuation
                // size.
                val indent = if (editorConfig.continuationIndentInElvis(path)) continuationIndentSize(editorConfig, path)
                else indentSize(editorConfig, path)
                Indent.createIndentRelativeLineStart(editorConfig, path, parent, text, indent)
            }
            in ALIGN_FOR_BINARY_OPERATIONS -> {
                super.indentForChild(
                    parent, child, lineStart, text, path, editorConfig
                )
            }
            in KtTokens.ALL_ASSIGNMENTS -> {
                Indent.createIndentRelativeLineStart(editorConfig, path, parent, text, indentSize(editorConfig, path))
            }
            else -> {
                Indent.createIndentRelativeLineStart(editorConfig, path, parent, text, continuationIndentSize(editorConfig, path))
            }
        }
    }

    /**
     * These are the operators whose operands may align; membership is tested only after the elvis
     * branch has been ruled out.
     */
    private val ALIGN_FOR_BINARY_OPERATIONS = TokenSet.create(
        KtTokens.MUL,
        KtTokens.DIV,
        KtTokens.PERC,
        KtTokens.PLUS,
        KtTokens.MINUS,
        KtTokens.ELVIS,
        KtTokens.LT,
        KtTokens.GT,
        KtTokens.LTEQ,
        KtTokens.GTEQ,
        KtTokens.ANDAND,
        KtTokens.OROR
    )
}

/**
 * Operands of an arithmetic, comparison or logical operation align when the editorconfig says so.
 */
object IsAlignBinaryOperands : (EditorConfigs, FileAddress?) -> Boolean by { editorConfig, path ->
  editorConfig.isAlignMultilineBinaryExpression(path)
}

/**
 * An operand is any child but whitespace and comments; the first one is the left operand.
 */
object IsBinaryOperand : (SyntaxNode) -> Boolean by { node ->
  getTypeAsIElementType(node) !in KtTokens.WHITE_SPACE_OR_COMMENT_BIT_SET
}
