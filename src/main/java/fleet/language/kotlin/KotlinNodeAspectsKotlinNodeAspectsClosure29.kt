package fleet.language.kotlin

import fleet.frontend.lang.NodeIndentGuideAspect
import fleet.frontend.lang.NodeIndentGuideType
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Each invoke builds the same block as the try indent aspect, for its regular guide.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure29: () -> NodeIndentGuideAspect by { KotlinBraceBlockLikeExpression(KtTokens.TRY_KEYWORD, NodeIndentGuideType.Regular) }
