package fleet.language.kotlin

import fleet.frontend.lang.BraceNodeAspect

/**
 * Yields RABracket by reference; no new aspect is constructed per call.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure9: () -> BraceNodeAspect by { RABracket }
