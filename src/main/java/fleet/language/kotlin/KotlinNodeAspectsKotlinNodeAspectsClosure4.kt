package fleet.language.kotlin

import fleet.frontend.lang.BraceNodeAspect

/**
 * Yields LParen by reference; no new aspect is constructed per call.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure4: () -> BraceNodeAspect by { LParen }
