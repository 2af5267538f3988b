package fleet.language.kotlin

import fleet.frontend.lang.PresentableNodeAspect

/**
 * Yields PropertyDeclaration by reference.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure14: () -> PresentableNodeAspect by { PropertyDeclaration }
