package fleet.language.kotlin

import fleet.frontend.lang.BraceNodeAspect

/**
 * Yields LBracket by reference; no new aspect is constructed per call.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure6: () -> BraceNodeAspect by { LBracket }
