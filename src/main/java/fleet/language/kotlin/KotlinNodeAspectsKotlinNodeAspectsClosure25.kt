package fleet.language.kotlin

import fleet.frontend.lang.NodeIndentAspect

/**
 * Each invoke constructs a fresh KotlinClass as the indent aspect.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure25: () -> NodeIndentAspect by { KotlinClass() }
