package fleet.language.kotlin

import fleet.frontend.lang.BraceNodeAspect

/**
 * Yields LABracket by reference; no new aspect is constructed per call.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure8: () -> BraceNodeAspect by { LABracket }
