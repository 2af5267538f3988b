// Stand-in for the host's quote handlers (fleet.frontend.lang.quoteHandler): where a language's
// literals are and which quote closes them.
package fleet.frontend.lang.quoteHandler

import andel.text.TextRange
import fleet.ast.textRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors

interface AstQuoteHandler {
  /** The literal that [leaf] belongs to, or null. */
  fun getLiteral(leaf: SyntaxNode): SyntaxNode?

  /** The range of the quote that closes [literal], or null while it is unclosed. */
  fun closingQuote(literal: SyntaxNode): TextRange?
}

/** A literal that is one token, from [openTemplate] to the same quote. */
class SingleTokenAstQuoteHandler(val intellijQuoteType: Any, val openTemplate: String) : AstQuoteHandler {
  override fun getLiteral(leaf: SyntaxNode): SyntaxNode? = leaf.takeIf { it.type == intellijQuoteType }

  override fun closingQuote(literal: SyntaxNode): TextRange? =
    if (literal.text.length > openTemplate.length && literal.text.endsWith(openTemplate))
      TextRange(literal.endOffset - openTemplate.length, literal.endOffset)
    else null
}

/** A literal node of [literalType] that opens and closes with quote tokens. */
open class MultilineLiteralWithQuoteTokensAstQuoteHandler(val literalType: Any, val openQuoteType: Any, val closeQuoteType: Any) :
  AstQuoteHandler {
  override fun getLiteral(leaf: SyntaxNode): SyntaxNode? = leaf.ancestors(withSelf = true).firstOrNull { it.type == literalType }

  override fun closingQuote(literal: SyntaxNode): TextRange? = literal.lastChild()?.takeIf { it.type == closeQuoteType }?.textRange
}
