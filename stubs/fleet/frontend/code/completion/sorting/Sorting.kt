// Stand-in for the host's completion ranking: feature providers for the session, the items and both,
// what they see of a completion session, and the host's completion offering the document's words.
package fleet.frontend.code.completion.sorting

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureComputationPolicy
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureFilter
import fleet.ast.AST
import fleet.common.document.DocumentEntity
import fleet.frontend.lang.syntax
import fleet.frontend.lang.words
import fleet.kernel.plugins.ContributionScope

class AstContainer(val astAdjusted: AST<*>?)

class CompletionSessionMLView(val astContainer: AstContainer?, val caretOffset: Long, val prefix: String, val autoPopup: Boolean)

class CompletionItem(val lookupString: String, val prefixLength: Int)

class CompletionItemAndEnvironment(val item: CompletionItem, val session: CompletionSessionMLView)

abstract class CompletionSessionFeatureProvider {
  abstract val featureDeclarations: List<FeatureDeclaration<*>>
  open val featureComputationPolicy: FeatureComputationPolicy = FeatureComputationPolicy(false, false)
  abstract fun computeFeatures(instance: CompletionSessionMLView, filter: FeatureFilter): List<Feature>
}

abstract class CompletionItemFeatureProvider {
  abstract val featureDeclarations: List<FeatureDeclaration<*>>
  abstract fun computeFeatures(instance: CompletionItemAndEnvironment, filter: FeatureFilter): List<Feature>
}

abstract class CompletionItemAndSessionFeatureProvider {
  abstract val featureDeclarations: List<FeatureDeclaration<*>>
  abstract fun computeFeatures(instance: CompletionItemAndEnvironment, filter: FeatureFilter): List<Feature>
}

interface CompletionFeaturesMetaProvider {
  val providerId: String
  val sessionFeatureProviders: List<CompletionSessionFeatureProvider>
  val itemFeatureProviders: List<CompletionItemFeatureProvider>
  val itemAndSessionFeatureProviders: List<CompletionItemAndSessionFeatureProvider>
}

fun <T> FeatureFilter.ifAccepted(declaration: FeatureDeclaration<T>, value: () -> T): Feature? =
  if (accept(declaration)) declaration.with(value()) else null

@JvmName("ifAcceptedBy")
fun <T> ifAccepted(filter: FeatureFilter, declaration: FeatureDeclaration<T>, value: () -> T): Feature? = filter.ifAccepted(declaration, value)

class RankedCompletion(val session: List<Feature>, val items: List<Pair<CompletionItem, List<Feature>>>)

/** Completion at [offset]: the document's words that start with the word typed before it, with the language's features. */
fun DocumentEntity.complete(offset: Long, autoPopup: Boolean, filter: FeatureFilter = FeatureFilter { true }): RankedCompletion {
  val ast = syntax()
  val prefix = text.toString().take(offset.toInt()).takeLastWhile { it.isLetterOrDigit() || it == '_' }
  val session = CompletionSessionMLView(AstContainer(ast), offset, prefix, autoPopup)
  val words = ast?.let { ContributionScope.host.nodeAspects[language]?.words(it.root()) }.orEmpty()
  val items = words.filter { it.endOffset != offset }.map { it.text.toString() }.filter { it.startsWith(prefix) }.distinct()
    .map { CompletionItem(it, prefix.length) }
  val meta = ContributionScope.host.completionFeatures[language] ?: return RankedCompletion(emptyList(), items.map { it to emptyList() })
  val sessionFeatures = meta.sessionFeatureProviders.flatMap { provider ->
    runCatching { provider.computeFeatures(session, filter) }.getOrElse { if (provider.featureComputationPolicy.tolerateFailures) emptyList() else throw it }
  }
  return RankedCompletion(sessionFeatures, items.map { item ->
    val environment = CompletionItemAndEnvironment(item, session)
    item to meta.itemFeatureProviders.flatMap { it.computeFeatures(environment, filter) } +
            meta.itemAndSessionFeatureProviders.flatMap { it.computeFeatures(environment, filter) }
  })
}
