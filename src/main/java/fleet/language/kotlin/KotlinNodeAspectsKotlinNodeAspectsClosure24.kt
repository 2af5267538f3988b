package fleet.language.kotlin

import fleet.frontend.lang.BaseBraceBlock

/**
 * Each invoke builds a new curly-brace block without an indent guide; the class draws it.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure24: () -> BaseBraceBlock by { KotlinBraceBlock() }
