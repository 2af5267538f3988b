package fleet.language.kotlin

import fleet.frontend.lang.NodeIndentAspect

/**
 * Each invoke constructs a fresh KotlinSuperTypeList as the indent aspect.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure46: () -> NodeIndentAspect by { KotlinSuperTypeList() }
