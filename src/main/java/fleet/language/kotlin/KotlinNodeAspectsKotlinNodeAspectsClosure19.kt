package fleet.language.kotlin

import fleet.frontend.lang.PresentableNodeAspect

/**
 * Yields ScriptInitializer by reference.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure19: () -> PresentableNodeAspect by { ScriptInitializer }
