package fleet.language.kotlin

import fleet.frontend.lang.BraceNodeAspect
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Each invoke builds the brace of a "${", whose partner is the "}" after it.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure10: () -> BraceNodeAspect by { KotlinBrace(KtTokens.LONG_TEMPLATE_ENTRY_START, KtTokens.LONG_TEMPLATE_ENTRY_END, false) }
