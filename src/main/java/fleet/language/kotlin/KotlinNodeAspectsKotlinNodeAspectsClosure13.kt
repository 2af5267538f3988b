package fleet.language.kotlin

import fleet.frontend.lang.PresentableNodeAspect

/**
 * Yields FunctionDeclaration by reference.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure13: () -> PresentableNodeAspect by { FunctionDeclaration }
