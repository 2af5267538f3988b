/*
 * Decides whether typing `<` in Kotlin should insert a matching `>`, pairing LT with GT through
 * LAngleBraceNodeAspect. Only the node before the caret matters. After `fun` it always does, after
 * any token other than an identifier it never does, and identifiers are judged by their context.
 */
package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.LAngleBraceNodeAspect
import fleet.language.kotlin.navigator.getTypeAsIElementType
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

internal object LABracket : LAngleBraceNodeAspect(KtTokens.LT, KtTokens.GT) {

    /**
     * Both the WHITESPACES type collection and the single WHITE_SPACE token are treated as
     * whitespace.
     */
    override val whiteSpaceNodeTypes: List<Any> =
        listOf<Any>(KtTokens.WHITESPACES.types) + KtTokens.WHITE_SPACE

    override fun shouldSuggestClosing(prevElement: SyntaxNode, offset: Long): Boolean =
        when (prevElement.type) {
            KtTokens.FUN_KEYWORD -> true
            KtTokens.IDENTIFIER -> {
                // For an identifier, the nearest non-whitespace node to its left decides first; a
                // type parameter or type argument list there means a closing bracket is suggested.
                when (skipWhitespacesToLeft(prevElement)?.type) {
                    // comparison operator, not a type argument list
                    KtNodeTypes.OPERATION_REFERENCE -> false
                    KtNodeTypes.TYPE_PARAMETER_LIST, KtNodeTypes.TYPE_ARGUMENT_LIST -> true
                    else -> when (prevElement.parent()?.type) {
                        KtNodeTypes.CALL_EXPRESSION -> true
                        KtNodeTypes.CLASS -> true
                        else -> {
                            val prevEndOffset = prevElement.endOffset
                            // Elsewhere a closing bracket is suggested only when the caret touches
                            // the identifier. For `x<` with the offset equal to x's end it is
                            // true; for `x <` it is false.
                            prevEndOffset == offset
                        }
                    }
                }
            }

            else -> false
        }

    /**
     * Only type-related tokens may lie between the brackets.
     */
    override fun isAllowedNode(walker: SyntaxNode): Boolean = TYPE_TOKENS_INSIDE_ANGLE_BRACKETS.contains(walker.getTypeAsIElementType())
}
