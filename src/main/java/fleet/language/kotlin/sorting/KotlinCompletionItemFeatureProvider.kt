/*
 * Declares and computes the Kotlin-specific completion item feature, the length of the
 * typed-prefix match. The declaration list is built once by reflecting over the properties of
 * CompletionItemFeatures, so a property added there is declared automatically. computeFeatures
 * must still produce its value by hand.
 */
package fleet.language.kotlin.sorting

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureDeclarationsExtractor
import com.jetbrains.ml.api.feature.FeatureFilter
import fleet.frontend.code.completion.sorting.CompletionItemAndEnvironment
import fleet.frontend.code.completion.sorting.CompletionItemFeatureProvider
import fleet.frontend.code.completion.sorting.ifAccepted
import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Fetches completion item features.
 */
internal object KotlinCompletionItemFeatureProvider : CompletionItemFeatureProvider() {
  /**
   * Every property here is read reflectively by featureDeclarations; a property that no extractor
   * recognizes is skipped silently.
   */
  internal object CompletionItemFeatures {
    val COMPLETION_ITEM_PREFIX_LENGTH: FeatureDeclaration<Int> = FeatureDeclaration.int("completion_item_prefix_length") {
      "Length of the match between typed prefix and completion item"
    }
  }

  /**
   * Built once when the object initializes, so an ambiguous property fails that initialization.
   */
  override val featureDeclarations: List<FeatureDeclaration<*>> = run {
    val extractors = listOf(
      FeatureDeclarationsExtractor.ofProperty,
      FeatureDeclarationsExtractor.ofIterable,
      FeatureDeclarationsExtractor.ofMapValues,
    )

    val declarations = mutableListOf<FeatureDeclaration<*>>()

    for (property in CompletionItemFeatures::class.declaredMemberProperties) {
      // Lets call read the property even where it is not public.
      property.isAccessible = true

      val propertyValue = property.call(CompletionItemFeatures)
      val returnTypeClassifier = property.returnType.classifier

      // Properties whose return type is not a class, such as a type parameter, are skipped.
      if (returnTypeClassifier is KClass<*>) {
        val extractedDeclarationsByExtractor = extractors.associateWith { it.extract(returnTypeClassifier, propertyValue) }
        // A null result means that extractor does not apply to this property.
        val workedExtractors = extractedDeclarationsByExtractor.entries.filter { it.value != null }

        if (workedExtractors.isEmpty()) {
          continue
        }

        // Two or more matching extractors throw IllegalArgumentException instead of declaring the
        // same feature twice.
        require(workedExtractors.size == 1) {
          "Ambiguous extraction of $property: $workedExtractors"
        }

        declarations.addAll(requireNotNull(workedExtractors.first().value))
      }
    }

    return@run declarations
  }

  override fun computeFeatures(instance: CompletionItemAndEnvironment, filter: FeatureFilter): List<Feature> {
    // listOfNotNull drops a null from ifAccepted, so the result holds zero or one feature.
    return listOfNotNull(
      ifAccepted(filter, CompletionItemFeatures.COMPLETION_ITEM_PREFIX_LENGTH) {
        instance.item.prefixLength
      },
    )
  }
}
