package fleet.language.kotlin

import fleet.frontend.lang.NodeIndentAspect
import fleet.frontend.lang.NodeIndentGuideType
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Each invoke builds a new block keyed on the try keyword, with a regular indent guide.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure23: () -> NodeIndentAspect by { KotlinBraceBlockLikeExpression(KtTokens.TRY_KEYWORD, NodeIndentGuideType.Regular) }
