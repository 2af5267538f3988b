/*
 * Works out the indent of a line inside a Kotlin parenthesized list, built on ListBlock with LPAR
 * and RPAR as delimiters and COMMA as separator. Once an element of the list starts on an earlier
 * line, the base list logic decides. Otherwise the line is indented from the parent's line start,
 * and the injected predicate chooses between the normal and the continuation indent.
 * IsParensListElement decides which children count as elements.
 */
package fleet.language.kotlin

import andel.text.Text
import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.continuationIndentSize
import fleet.frontend.editor.editorconfig.indentSize
import fleet.frontend.lang.Indent
import fleet.frontend.lang.ListBlock
import fleet.frontend.lang.NodeIndentGuideType
import fleet.language.kotlin.navigator.getTypeAsIElementType
import fleet.org.jetbrains.kotlin.lexer.KtTokens

internal class KotlinParensList(
    isAlignParensListEnd: (EditorConfigs, FileAddress?) -> Boolean,
    private val isContinuationIndent: (EditorConfigs, FileAddress?) -> Boolean = NoContinuationIndent
) : ListBlock(
    KtTokens.LPAR, KtTokens.RPAR, KtTokens.COMMA, NodeIndentGuideType.None,
    isAlignParensListEnd,
    IsParensListElement,
) {
    override fun indentForChild(
        parent: SyntaxNode,
        child: SyntaxNode?,
        lineStart: Long,
        text: Text,
        path: FileAddress?,
        editorConfig: EditorConfigs
    ): Indent {
        // The anchor is the first child that is not the opening delimiter and that isProperChild
        // accepts, so whitespace, comments and commas are skipped.
        val firstChildAnchor = parent.children().firstOrNull {
            it.type != lBrace && isProperChild.invoke(it)
        }
        // For example, in `foo(a,` followed by a line holding `b)`, the element `a` starts before
        // that line, so the base list logic handles it. A line that holds the first element, or a
        // list with no elements, falls through to the fixed indent below.
        if (firstChildAnchor != null && firstChildAnchor.startOffset < lineStart) {
            return super.indentForChild(parent, child, lineStart, text, path, editorConfig)
        }
        // With the default NoContinuationIndent this takes indentSize. A caller-supplied predicate
        // can switch it to continuationIndentSize, per file path.
        val indent = if (isContinuationIndent(editorConfig, path)) {
            editorConfig.continuationIndentSize(path)
        } else {
            editorConfig.indentSize(path)
        }
        return Indent.createIndentRelativeLineStart(editorConfig, path, parent, text, indent)
    }
}

/**
 * Unless the caller says otherwise, a list's first element gets a normal indent, not a continuation one.
 */
object NoContinuationIndent : (EditorConfigs, FileAddress?) -> Boolean by { _, _ -> false }

/**
 * A list's elements are its children but whitespace, comments, commas and the closing parenthesis.
 */
object IsParensListElement : (SyntaxNode) -> Boolean by { node ->
  getTypeAsIElementType(node).let { it !in KtTokens.WHITE_SPACE_OR_COMMENT_BIT_SET && it != KtTokens.COMMA && it != KtTokens.RPAR }
}
