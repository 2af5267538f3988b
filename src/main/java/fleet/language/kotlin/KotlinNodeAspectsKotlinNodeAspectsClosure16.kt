package fleet.language.kotlin

import fleet.frontend.lang.PresentableNodeAspect

/**
 * Yields ObjectDeclaration by reference.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure16: () -> PresentableNodeAspect by { ObjectDeclaration }
