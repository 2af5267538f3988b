/*
 * Kotlin block bounded by { and }, with no indent guide unless a guide type is passed.
 */
package fleet.language.kotlin

import fleet.frontend.lang.NodeIndentGuideType
import fleet.frontend.lang.OptionalBraceBlock
import fleet.org.jetbrains.kotlin.lexer.KtTokens

internal class KotlinBraceBlock(type: NodeIndentGuideType = NodeIndentGuideType.None) :
  OptionalBraceBlock(KtTokens.LBRACE, KtTokens.RBRACE, type)
