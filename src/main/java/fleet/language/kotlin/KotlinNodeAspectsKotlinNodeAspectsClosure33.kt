package fleet.language.kotlin

import fleet.frontend.lang.FoldableNodeAspect

/**
 * A doc comment folds to "/**...*/".
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure33: () -> FoldableNodeAspect by { FoldableNodeAspect { "/**...*/" } }
