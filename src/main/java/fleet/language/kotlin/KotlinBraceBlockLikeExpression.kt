/*
 * Block whose opening token the caller supplies, closed by Kotlin's right brace.
 */
package fleet.language.kotlin

import fleet.frontend.lang.NodeIndentGuideType
import fleet.frontend.lang.OptionalBraceBlock
import fleet.org.jetbrains.kotlin.lexer.KtTokens

open class KotlinBraceBlockLikeExpression(lBrace: Any, type: NodeIndentGuideType) : OptionalBraceBlock(
  lBrace, KtTokens.RBRACE, type
)
