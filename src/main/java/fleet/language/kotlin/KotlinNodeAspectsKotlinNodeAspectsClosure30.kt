package fleet.language.kotlin

import fleet.frontend.lang.NodeIndentGuideAspect

/**
 * Each invoke constructs a fresh KotlinClass as the indent guide aspect.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure30: () -> NodeIndentGuideAspect by { KotlinClass() }
