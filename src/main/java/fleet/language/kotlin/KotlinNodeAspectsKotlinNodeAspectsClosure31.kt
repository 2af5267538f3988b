package fleet.language.kotlin

import fleet.frontend.lang.FoldableNodeAspect

/**
 * The import list folds to "import ...".
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure31: () -> FoldableNodeAspect by { FoldableNodeAspect { "import ..." } }
