package fleet.language.kotlin

import fleet.frontend.lang.BraceNodeAspect

/**
 * Yields RBrace by reference; no new aspect is constructed per call.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure3: () -> BraceNodeAspect by { RBrace }
