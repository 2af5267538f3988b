package fleet.language.kotlin

import fleet.frontend.lang.BraceNodeAspect

/**
 * Yields LBrace by reference; no new aspect is constructed per call.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure2: () -> BraceNodeAspect by { LBrace }
