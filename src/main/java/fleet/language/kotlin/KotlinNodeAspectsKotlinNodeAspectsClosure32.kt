package fleet.language.kotlin

import fleet.frontend.lang.FoldableNodeAspect

/**
 * A block comment folds to "/*...*/".
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure32: () -> FoldableNodeAspect by { FoldableNodeAspect { "/*...*/" } }
