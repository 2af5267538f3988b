package fleet.language.kotlin

import fleet.frontend.lang.NodeIndentAspect

/**
 * Each invoke constructs a fresh KotlinWhenEntry as the indent aspect.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure47: () -> NodeIndentAspect by { KotlinWhenEntry() }
