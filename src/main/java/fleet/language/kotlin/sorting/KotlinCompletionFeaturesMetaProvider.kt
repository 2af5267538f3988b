/*
 * Registers the Kotlin completion-ranking feature providers under the id "kotlin", split into
 * session-level, item-level, and combined item-and-session groups. Each getter builds a new list
 * on every access.
 */
package fleet.language.kotlin.sorting

import fleet.frontend.code.completion.sorting.CompletionFeaturesMetaProvider
import fleet.frontend.code.completion.sorting.CompletionItemAndSessionFeatureProvider
import fleet.frontend.code.completion.sorting.CompletionItemFeatureProvider
import fleet.frontend.code.completion.sorting.CompletionSessionFeatureProvider
import fleet.frontend.code.completion.sorting.common.CommonCompletionItemAndSessionFeatureProvider
import fleet.frontend.code.completion.sorting.common.CommonCompletionItemFeatureProvider

/**
 * Completion features description.
 */
object KotlinCompletionFeaturesMetaProvider : CompletionFeaturesMetaProvider {
  override val providerId: String = "kotlin"

  override val sessionFeatureProviders: List<CompletionSessionFeatureProvider>
    get() = listOf(
      KotlinMLCompletionSessionFeatureProvider
    )

  /**
   * Item features come from the shared common provider plus the Kotlin one, which adds the
   * prefix-length feature.
   */
  override val itemFeatureProviders: List<CompletionItemFeatureProvider>
    get() = listOf(
      CommonCompletionItemFeatureProvider,
      KotlinCompletionItemFeatureProvider,
    )

  override val itemAndSessionFeatureProviders: List<CompletionItemAndSessionFeatureProvider>
    get() = listOf(
      CommonCompletionItemAndSessionFeatureProvider,
    )
}
