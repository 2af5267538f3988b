/*
 * Matches `>` back to `<` as a Kotlin brace, allowing only type-related tokens between the pair
 * while it searches for the partner.
 */
package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.kotlin.navigator.getTypeAsIElementType
import fleet.org.jetbrains.kotlin.lexer.KtTokens

internal object RABracket : KotlinBrace(KtTokens.GT, KtTokens.LT, true) {
    override fun isAllowedNode(walker: SyntaxNode): Boolean = TYPE_TOKENS_INSIDE_ANGLE_BRACKETS.contains(walker.getTypeAsIElementType())
}
