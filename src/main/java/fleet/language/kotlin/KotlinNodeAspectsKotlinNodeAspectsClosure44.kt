package fleet.language.kotlin

import fleet.frontend.lang.NodeIndentAspect

/**
 * Yields KotlinBinaryExpression by reference; no new aspect is constructed here.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure44: () -> NodeIndentAspect by { KotlinBinaryExpression }
