package fleet.language.kotlin

import fleet.frontend.lang.BaseBraceBlock

/**
 * Each invoke constructs a fresh KotlinPropertyAccessor as the brace block.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure48: () -> BaseBraceBlock by { KotlinPropertyAccessor() }
