package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.kotlin.navigator.getTypeAsIElementType
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * A list's elements are its children but whitespace, comments, commas and the closing parenthesis.
 */
object KotlinParensListClosure2 : (SyntaxNode) -> Boolean by { node ->
  getTypeAsIElementType(node).let { it !in KtTokens.WHITE_SPACE_OR_COMMENT_BIT_SET && it != KtTokens.COMMA && it != KtTokens.RPAR }
}
