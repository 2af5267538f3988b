package fleet.language.kotlin

import fleet.frontend.lang.NodeIndentGuideAspect
import fleet.frontend.lang.NodeIndentGuideType
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Each invoke builds the same block as the fun indent aspect, for its declaration guide.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure28: () -> NodeIndentGuideAspect by { KotlinBraceBlockLikeExpression(KtTokens.FUN_KEYWORD, NodeIndentGuideType.Declaration) }
