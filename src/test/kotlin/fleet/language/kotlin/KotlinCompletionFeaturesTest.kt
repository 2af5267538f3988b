/*
 * Checks the features the Kotlin completion providers compute for a session and for each item. It
 * runs completion at the document's caret and reads every result by feature name. features
 * flattens one completion into a list whose first map holds the session features and whose later
 * maps hold one item each, so tests can destructure the list by position.
 */
package fleet.language.kotlin

import com.jetbrains.ml.api.feature.FeatureFilter
import fleet.frontend.code.completion.sorting.complete
import fleet.language.kotlin.sorting.KotlinCompletionItemFeatureProvider
import fleet.language.kotlin.sorting.KotlinMLCompletionSessionFeatureProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class KotlinCompletionFeaturesTest {
  /**
   * These are the ten session feature names for the caret's ancestors, indexes 0 to 9. The tests
   * expect the nearest ancestor first and NONE once the ancestors run out.
   */
  private val parents = (0..9).map { "caret_position_str_$it" }

  /**
   * The filter accepts every feature by default. autoPopup is passed as false, so is_auto_popup is
   * expected to be false. Each item map also gets an "item" key holding the item's lookup string.
   */
  private fun features(text: String, filter: FeatureFilter = FeatureFilter { true }) = document(text).let { d ->
    d.complete(d.carets[0], autoPopup = false, filter).let { completion ->
      listOf(completion.session.associate { it.declaration.name to it.value }) +
      completion.items.map { (item, features) -> mapOf("item" to item.lookupString) + features.associate { it.declaration.name to it.value } }
    }
  }

  @Test
  fun `a session at a typed prefix has its length, the caret's parents and the items' match lengths`() {
    // Destructuring relies on the item order, foo before food. Each has a match length of 2 for
    // the prefix "fo".
    val (session, foo, food) = features("fun main() {\n    val foo = 1\n    val food = 2\n    fo<caret>\n}\n")
    assertEquals(2, session["prefix_before_caret_length"])
    assertEquals(false, session["is_auto_popup"])
    assertEquals(listOf("BLOCK", "FUN", "FILE") + List(7) { "NONE" }, parents.map { session[it] })
    assertEquals(listOf("foo" to 2, "food" to 2), listOf(foo, food).map { it["item"] to it["completion_item_prefix_length"] })
  }

  @Test
  fun `outside any node every parent is NONE, and rejected features are left out or NONE`() {
    assertEquals(List(10) { "NONE" }, parents.map { features("<caret>")[0][it] })
    // The rejected prefix_before_caret_length is absent from the map, so it reads as null. The
    // rejected caret_position_str_0 still appears, as NONE, while caret_position_str_1 keeps FUN.
    val filtered = features("fun f() {\n    fo<caret>\n}", FeatureFilter { it.name != "prefix_before_caret_length" && it.name != "caret_position_str_0" })
    assertEquals(listOf(null, "NONE", "FUN"), listOf("prefix_before_caret_length", "caret_position_str_0", "caret_position_str_1").map { filtered[0][it] })
  }

  @Test
  fun `each provider declares each of its features once`() {
    assertEquals((listOf("prefix_before_caret_length", "is_auto_popup") + parents).sorted(),
                 KotlinMLCompletionSessionFeatureProvider.featureDeclarations.map { it.name }.sorted())
    assertEquals(listOf("completion_item_prefix_length"), KotlinCompletionItemFeatureProvider.featureDeclarations.map { it.name })
  }
}
