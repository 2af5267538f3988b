package fleet.language.kotlin

import fleet.frontend.lang.BaseBraceBlock
import fleet.frontend.lang.NodeIndentGuideType
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Each invoke builds a new block keyed on the for keyword, with a regular indent guide.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure38: () -> BaseBraceBlock by { KotlinBraceBlockLikeExpression(KtTokens.FOR_KEYWORD, NodeIndentGuideType.Regular) }
