package fleet.language.kotlin

import fleet.frontend.lang.BraceNodeAspect

/**
 * Yields RParen by reference; no new aspect is constructed per call.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure5: () -> BraceNodeAspect by { RParen }
