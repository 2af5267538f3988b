// Stand-in for the host's repackaged base of line-indent providers: the indent of a line from the tokens
// around it, or null where the provider cannot tell.
package fleet.com.intellij.psi.impl.source.codeStyle.lineIndent

import fleet.com.intellij.psi.ITokenSequence
import fleet.com.intellij.psi.codeStyle.IndentOptions

abstract class JavaLikeLangLineIndentProvider(protected val text: CharSequence, protected val tokens: ITokenSequence,
                                              protected val options: IndentOptions) {
  /** The indent of the line that starts at [offset], or null. */
  abstract fun getLineIndent(offset: Int): String?

  protected fun lineIndentAt(offset: Int): String =
    text.substring(text.lastIndexOf('\n', offset - 1) + 1).takeWhile { it == ' ' || it == '\t' }

  protected fun indentOfWidth(width: Int): String =
    if (options.USE_TAB_CHARACTER) "\t".repeat(width / options.TAB_SIZE) + " ".repeat(width % options.TAB_SIZE) else " ".repeat(width)

  /** The first token on the line at [offset], at or after it. */
  protected fun firstTokenOfLine(offset: Int): ITokenSequence.Token? {
    val lineEnd = text.indexOf('\n', offset).let { if (it < 0) text.length else it }
    return tokens.tokens.firstOrNull { it.start in offset until lineEnd && it.text.isNotBlank() }
  }

  /** The last token that ends at or before [offset] and is not blank or skipped by [skip]. */
  protected fun previousToken(offset: Int, skip: (ITokenSequence.Token) -> Boolean = { false }): ITokenSequence.Token? =
    tokens.tokens.lastOrNull { it.end <= offset && it.text.isNotBlank() && !skip(it) }
}
