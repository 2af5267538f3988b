package fleet.language.kotlin

import fleet.frontend.lang.PresentableNodeAspect

/**
 * Yields TypeAliasDeclaration by reference.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure20: () -> PresentableNodeAspect by { TypeAliasDeclaration }
