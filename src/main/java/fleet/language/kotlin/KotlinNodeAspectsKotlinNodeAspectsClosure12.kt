package fleet.language.kotlin

import fleet.frontend.lang.WordNodeAspect

/**
 * Marks a node as a word.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure12: () -> WordNodeAspect by { WordNodeAspect }
