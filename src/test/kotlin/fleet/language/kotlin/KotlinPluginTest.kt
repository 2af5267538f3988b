/*
 * Checks that the host ContributionScope holds each Kotlin contribution. It covers both languages
 * with their extensions, the fragment parsers, language detection for a .class document, and the
 * per-language indenters, typing assists, quote handlers, join-lines handlers and completion
 * features. It also covers brace pairing, the single stack-trace processor and the JVM task
 * modifier. Comparisons on lists fix both membership and order.
 */
package fleet.language.kotlin

import fleet.frontend.lang.pairedBrace
import fleet.java.common.v2.JvmRunTaskType
import fleet.kernel.plugins.ContributionScope
import fleet.language.kotlin.joinLines.KotlinJoinParametersHandler
import fleet.language.kotlin.joinLines.KotlinJoinStatementsAddSemicolonHandler
import fleet.language.kotlin.sorting.KotlinCompletionFeaturesMetaProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class KotlinPluginTest {
  @Test
  fun `the host loads the entry, which registers every contribution for both Kotlin languages`() {
    val scope = ContributionScope.host
    assertEquals(listOf("Kotlin kt", "KotlinScript kts"), scope.languages.values.map { "${it.id.id} ${it.extension}" })
    assertEquals(listOf("KotlinCodeFragment", "KotlinExpression"), scope.parsers.keys.toList())
    // A .class document whose text passes the package-line check resolves to Kotlin.
    assertEquals("Kotlin", scope.languageOf(document("// decompiled\npackage a\n", "A.class"))?.id?.id)
    // Kotlin and KotlinScript must get the same contributions.
    for (id in listOf(KotlinId, KotlinScriptId)) {
      assertTrue(scope.indenters[id] is KotlinIndenter)
      val typing = scope.typingAssists[id]!!
      // kotlinTypingAssists comes first. The char and Enter handler ids are flattened across all
      // of the language's assists, in order.
      assertEquals(kotlinTypingAssists, typing[0])
      assertEquals(listOf("kotlin-auto-indent-dot", "kotlin-auto-indent-brace"), typing.flatMap { it.chars }.map { it.id })
      assertEquals(listOf("kotlin-enter-after-unmatched-brace", "kotlin-multiline-string-enter", "kotlin-enter-indent-aware"),
                   typing.flatMap { it.enters }.map { it.id })
      assertEquals(kotlinQuoteHandlers, scope.quoteHandlers[id])
      assertEquals(listOf(KotlinJoinParametersHandler, KotlinJoinStatementsAddSemicolonHandler), scope.joinLinesHandlers[id])
      assertEquals(KotlinCompletionFeaturesMetaProvider, scope.completionFeatures[id])
    }
    // Offset 8 is the "{" of "fun f() {}", so pairing has to find its "}".
    assertTrue(scope.nodeAspects[KotlinId]!!.pairedBrace(document("fun f() {}").root(), 8) != null)
    assertTrue(scope.stacktraceProcessors.single() is KotlinStacktraceProcessor)
    assertEquals(JvmRunTaskType, scope.taskModifiers.single().taskType)
  }
}
