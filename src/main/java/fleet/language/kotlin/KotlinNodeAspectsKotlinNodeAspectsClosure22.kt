package fleet.language.kotlin

import fleet.frontend.lang.NodeIndentAspect
import fleet.frontend.lang.NodeIndentGuideType
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Each invoke builds a new block keyed on the fun keyword, with a declaration indent guide.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure22: () -> NodeIndentAspect by { KotlinBraceBlockLikeExpression(KtTokens.FUN_KEYWORD, NodeIndentGuideType.Declaration) }
