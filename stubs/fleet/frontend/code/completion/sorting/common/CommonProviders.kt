// Stand-in for the host's language-independent completion features.
package fleet.frontend.code.completion.sorting.common

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureFilter
import fleet.frontend.code.completion.sorting.CompletionItemAndEnvironment
import fleet.frontend.code.completion.sorting.CompletionItemAndSessionFeatureProvider
import fleet.frontend.code.completion.sorting.CompletionItemFeatureProvider
import fleet.frontend.code.completion.sorting.ifAccepted

object CommonCompletionItemFeatureProvider : CompletionItemFeatureProvider() {
  private val ITEM_LENGTH = FeatureDeclaration.int("item_length") { "Length of the item's lookup string" }
  override val featureDeclarations: List<FeatureDeclaration<*>> = listOf(ITEM_LENGTH)
  override fun computeFeatures(instance: CompletionItemAndEnvironment, filter: FeatureFilter): List<Feature> =
    listOfNotNull(filter.ifAccepted(ITEM_LENGTH) { instance.item.lookupString.length })
}

object CommonCompletionItemAndSessionFeatureProvider : CompletionItemAndSessionFeatureProvider() {
  private val EXACT_MATCH = FeatureDeclaration.boolean("item_equals_prefix") { "Whether the item is exactly the typed prefix" }
  override val featureDeclarations: List<FeatureDeclaration<*>> = listOf(EXACT_MATCH)
  override fun computeFeatures(instance: CompletionItemAndEnvironment, filter: FeatureFilter): List<Feature> =
    listOfNotNull(filter.ifAccepted(EXACT_MATCH) { instance.item.lookupString == instance.session.prefix })
}
