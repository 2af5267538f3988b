// Stand-in for the host's repackaged Kotlin line-indent provider and its settings. A plain rule: a line
// that continues a call chain, the line after a trailing `=`, and the line after `if (` get an indent
// (a continuation one where the settings say so); other lines are left to the node aspects.
package fleet.org.jetbrains.kotlin.idea.formatter.lineIndent

import fleet.com.intellij.psi.ITokenSequence
import fleet.com.intellij.psi.codeStyle.IndentOptions
import fleet.com.intellij.psi.impl.source.codeStyle.lineIndent.JavaLikeLangLineIndentProvider
import fleet.org.jetbrains.kotlin.lexer.KtTokens

interface KotlinIndentationAdjuster {
  val alignMultilineParameters: Boolean get() = true
  val alignMultilineParametersInCalls: Boolean get() = false
  val alignWhenMultilineBinaryExpression: Boolean get() = false
  val alignWhenMultilineFunctionParentheses: Boolean get() = false
  val continuationIndentForExpressionBodies: Boolean get() = false
  val continuationIndentInArgumentLists: Boolean get() = false
  val continuationIndentInElvis: Boolean get() = false
  val continuationIndentInIfCondition: Boolean get() = false
  val continuationIndentInParameterLists: Boolean get() = false
  val continuationIndentForChainedCalls: Boolean get() = false
}

class KotlinLineIndentProvider(text: CharSequence, tokens: ITokenSequence, options: IndentOptions,
                               private val settings: KotlinIndentationAdjuster) :
  JavaLikeLangLineIndentProvider(text, tokens, options) {

  override fun getLineIndent(offset: Int): String? {
    val chain = setOf(KtTokens.DOT, KtTokens.SAFE_ACCESS)
    val previous = previousToken(offset) { it.type in KtTokens.COMMENTS } ?: return null
    val previousLine = lineIndentAt(previous.start)
    return when {
      firstTokenOfLine(offset)?.type in chain ->
        if (firstTokenOfLine(text.lastIndexOf('\n', previous.start) + 1)?.type in chain) previousLine
        else previousLine + indent(settings.continuationIndentForChainedCalls)
      previous.type == KtTokens.EQ -> previousLine + indent(settings.continuationIndentForExpressionBodies)
      previous.type == KtTokens.LPAR && previousToken(previous.start)?.type == KtTokens.IF_KEYWORD ->
        previousLine + indent(settings.continuationIndentInIfCondition)
      else -> null
    }
  }

  private fun indent(continuation: Boolean) = indentOfWidth(if (continuation) options.CONTINUATION_INDENT_SIZE else options.INDENT_SIZE)

  companion object {
    val DefaultSettings: KotlinIndentationAdjuster = object : KotlinIndentationAdjuster {}
  }
}
