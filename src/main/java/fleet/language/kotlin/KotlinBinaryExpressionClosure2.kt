package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.kotlin.navigator.getTypeAsIElementType
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * An operand is any child but whitespace and comments; the first one is the left operand.
 */
object KotlinBinaryExpressionClosure2 : (SyntaxNode) -> Boolean by { node ->
  getTypeAsIElementType(node) !in KtTokens.WHITE_SPACE_OR_COMMENT_BIT_SET
}
