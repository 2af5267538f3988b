package fleet.language.kotlin

import fleet.frontend.lang.PresentableNodeAspect

/**
 * Yields EnumEntry by reference.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure17: () -> PresentableNodeAspect by { EnumEntry }
