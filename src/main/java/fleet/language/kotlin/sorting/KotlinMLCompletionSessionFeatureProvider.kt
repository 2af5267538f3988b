/*
 * Computes session-level features for ranking Kotlin completion: the length of the prefix before
 * the caret, whether completion popped up automatically, and up to ten AST parent node types at
 * the caret. The declaration list is built once, when the object is initialized, by reflecting
 * over the private feature holder. computeFeatures fills in values for each session. It takes the
 * parent node types from listAstParentsAtCaret, which walks upward from the caret leaf.
 */
package fleet.language.kotlin.sorting

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureComputationPolicy
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureDeclarationsExtractor
import com.jetbrains.ml.api.feature.FeatureFilter
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.code.completion.sorting.CompletionSessionFeatureProvider
import fleet.frontend.code.completion.sorting.CompletionSessionMLView
import fleet.frontend.code.completion.sorting.ifAccepted
import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.isAccessible

object KotlinMLCompletionSessionFeatureProvider : CompletionSessionFeatureProvider() {

  // Collects the declarations held by the properties of KotlinCompletionLookupFeatures;
  // each property must be handled by exactly one extractor.
  override val featureDeclarations: List<FeatureDeclaration<*>> = run {
    val extractors = listOf(
      FeatureDeclarationsExtractor.ofProperty,
      FeatureDeclarationsExtractor.ofIterable,
      FeatureDeclarationsExtractor.ofMapValues,
    )
    KotlinCompletionLookupFeatures::class.declaredMemberProperties.flatMap { property ->
      property.isAccessible = true
      // The holder object is its own receiver, and isAccessible is set first because the object is
      // private.
      val propertyValue = property.call(KotlinCompletionLookupFeatures)
      val returnTypeClassifier = property.returnType.classifier
      if (returnTypeClassifier !is KClass<*>) {
        emptyList<FeatureDeclaration<*>>()
      }
      else {
        // Every extractor is tried on each property, and a non-null result means that extractor
        // handled it.
        val extractedDeclarationsByExtractor = extractors.associateWith { it.extract(returnTypeClassifier, propertyValue) }
        val workedExtractors = extractedDeclarationsByExtractor.entries.filter { it.value != null }
        // A property that no extractor handles contributes no declarations.
        if (workedExtractors.isEmpty()) {
          emptyList<FeatureDeclaration<*>>()
        }
        else {
          // If two extractors both accept a property, this throws while the object is being
          // initialized.
          require(workedExtractors.size == 1) { "Ambiguous extraction of $property: $workedExtractors" }
          requireNotNull(workedExtractors.first().value)
        }
      }
    }
  }

  override val featureComputationPolicy: FeatureComputationPolicy = FeatureComputationPolicy(true, true)

  override fun computeFeatures(instance: CompletionSessionMLView, filter: FeatureFilter): List<Feature> {
    val mlFeatures = KotlinCompletionLookupFeatures
    val astParents = instance.listAstParentsAtCaret()
    // All ten slots are always emitted. For example, with three parents, indices 0 to 2 get node
    // names and 3 to 9 get NONE. A slot rejected by the filter also gets NONE.
    val astNodesFeature: List<Feature> = mlFeatures.AST_PARENT_TYPES.mapIndexed { index, featureDeclaration ->
      if (index >= astParents.size || !filter.accept(featureDeclaration)) {
        featureDeclaration.with(KotlinNodeType.NONE)
      }
      else {
        featureDeclaration.with(KotlinNodeType.asVerifiedNodeName(astParents[index]))
      }
    }
    // listOfNotNull drops any null result returned by ifAccepted.
    return listOfNotNull(
      filter.ifAccepted(mlFeatures.PREFIX_BEFORE_CARET_LENGTH) { instance.prefix.length },
      filter.ifAccepted(mlFeatures.AUTO_POPUP) { instance.autoPopup }
    ) + astNodesFeature
  }

  private object KotlinCompletionLookupFeatures {
    val PREFIX_BEFORE_CARET_LENGTH: FeatureDeclaration<Int> =
      FeatureDeclaration.int("prefix_before_caret_length") { "Length of the prefix before completion" }
    val AUTO_POPUP: FeatureDeclaration<Boolean> =
      FeatureDeclaration.boolean("is_auto_popup") { "Whether completion was invoked automatically on typing" }


    /**
     * The ten slots match the take(10) limit in listAstParentsAtCaret.
     */
    val AST_PARENT_TYPES: List<FeatureDeclaration<String>> = (0..9).map {
      FeatureDeclaration.categorical("caret_position_str_$it", KotlinNodeType.allPossibleValues) {
        "Hierarchy of AST node types. Bottom-up. Features Completion Session Caret Position Str $it"
      }
    }
  }
}

/**
 * Node types of the parents of the leaf at the caret, bottom-up, for at most 10 parents.
 */
internal fun CompletionSessionMLView.listAstParentsAtCaret(): List<IElementType> {
  // A missing AST or no leaf at the caret gives an empty list, so every slot becomes NONE.
  val ast = astContainer?.astAdjusted ?: return emptyList()
  val caretLeaf = ast.root()?.leafByOffset(caretOffset) ?: return emptyList()
  // The walk starts at the leaf's parent, so the leaf itself is excluded, and it ends when
  // parent() returns null. Because take(10) runs before mapNotNull, nodes whose type is not an
  // IElementType are dropped and can leave fewer than ten entries.
  return generateSequence(caretLeaf.parent()) { it.parent() }
    .take(10)
    .mapNotNull { it.type as? IElementType }
    .toList()
}
