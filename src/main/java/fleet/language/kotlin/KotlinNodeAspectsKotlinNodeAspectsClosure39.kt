package fleet.language.kotlin

import fleet.frontend.lang.BaseBraceBlock

/**
 * Each invoke constructs a fresh KotlinIfExpression, so callers never share its state.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure39: () -> BaseBraceBlock by { KotlinIfExpression() }
