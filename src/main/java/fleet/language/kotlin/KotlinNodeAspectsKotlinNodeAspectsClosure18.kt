package fleet.language.kotlin

import fleet.frontend.lang.PresentableNodeAspect

/**
 * Yields Script by reference.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure18: () -> PresentableNodeAspect by { Script }
