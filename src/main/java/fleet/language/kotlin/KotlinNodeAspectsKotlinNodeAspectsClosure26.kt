package fleet.language.kotlin

import fleet.frontend.lang.BaseBraceBlock

/**
 * Each invoke builds a new curly-brace block without an indent guide.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure26: () -> BaseBraceBlock by { KotlinBraceBlock() }
