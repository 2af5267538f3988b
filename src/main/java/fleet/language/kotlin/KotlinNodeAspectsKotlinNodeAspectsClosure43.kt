package fleet.language.kotlin

import fleet.frontend.lang.NodeIndentAspect

/**
 * Yields KotlinBinaryExpression by reference, the same value as the next two objects.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure43: () -> NodeIndentAspect by { KotlinBinaryExpression }
