package fleet.language.kotlin

import fleet.frontend.lang.BraceNodeAspect

/**
 * Yields RBracket by reference; no new aspect is constructed per call.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure7: () -> BraceNodeAspect by { RBracket }
