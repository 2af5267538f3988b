package fleet.language.kotlin.run

/**
 * The modifier's default value: it has no value of its own.
 */
internal object KotlinJpsBuildModifierKotlinJpsBuildModifierClosure1x1 : () -> Unit {
  override fun invoke() = Unit
}
