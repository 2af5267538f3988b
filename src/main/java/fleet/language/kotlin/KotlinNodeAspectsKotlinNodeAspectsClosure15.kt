package fleet.language.kotlin

import fleet.frontend.lang.PresentableNodeAspect

/**
 * Yields ClassDeclaration by reference.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure15: () -> PresentableNodeAspect by { ClassDeclaration }
