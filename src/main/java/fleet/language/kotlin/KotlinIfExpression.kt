package fleet.language.kotlin

import andel.text.Text
import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.lang.Indent
import fleet.frontend.lang.NodeIndentGuideType
import fleet.frontend.lang.OptionalBraceBlock
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * An `if`, whose branches may have no braces: a branch on its own line goes one level deeper, an `else` that
 * starts a line stays level with the `if`.
 */
internal class KotlinIfExpression : OptionalBraceBlock(KtTokens.IF_KEYWORD, KtTokens.RBRACE, NodeIndentGuideType.Regular) {
  /**
   * An `else` child is indented relative to the start of the `if`'s line, so it lines up with the
   * `if`; every other child follows the base rule for optional-brace blocks.
   */
  override fun indentForChild(
    parent: SyntaxNode,
    child: SyntaxNode?,
    lineStart: Long,
    text: Text,
    path: FileAddress?,
    editorConfig: EditorConfigs
  ): Indent =
    if (child?.type == KtTokens.ELSE_KEYWORD) Indent.createIndentRelativeLineStart(editorConfig, path, parent, text)
    else super.indentForChild(parent, child, lineStart, text, path, editorConfig)
}
