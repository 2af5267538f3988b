package fleet.language.kotlin

import fleet.frontend.lang.BraceNodeAspect
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Each invoke builds the brace of a template entry's "}", whose partner is the "${" before it.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure11: () -> BraceNodeAspect by { KotlinBrace(KtTokens.LONG_TEMPLATE_ENTRY_END, KtTokens.LONG_TEMPLATE_ENTRY_START, true) }
