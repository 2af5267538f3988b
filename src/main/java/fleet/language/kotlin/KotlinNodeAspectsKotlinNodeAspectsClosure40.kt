package fleet.language.kotlin

import fleet.frontend.lang.BaseBraceBlock
import fleet.frontend.lang.NodeIndentGuideType
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Each invoke builds a new block keyed on the when keyword, with a regular indent guide.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure40: () -> BaseBraceBlock by { KotlinBraceBlockLikeExpression(KtTokens.WHEN_KEYWORD, NodeIndentGuideType.Regular) }
