package fleet.language.kotlin

import fleet.frontend.lang.FoldableNodeAspect

/**
 * Only a raw string folds, to """...""".
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure34: () -> FoldableNodeAspect by { FoldableNodeAspect { node -> "\"\"\"...\"\"\"".takeIf { node.text.startsWith("\"\"\"") } } }
