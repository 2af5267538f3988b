package fleet.language.kotlin

import fleet.frontend.lang.BaseBraceBlock

/**
 * Each invoke constructs a fresh KotlinParenthesizedList.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure35: () -> BaseBraceBlock by { KotlinParenthesizedList() }
