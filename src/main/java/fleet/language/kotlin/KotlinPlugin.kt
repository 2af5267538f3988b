/*
 * Registers two languages, Kotlin (.kt) and Kotlin script (.kts), each with its own marker parser,
 * and adds two parsers reachable only by name for code fragments and expressions. Both languages
 * then get the same typing assists, node aspects, quote handlers, join-lines handlers and
 * completion features, and the plug-in also adds a stack-trace processor and a build modifier for
 * the JVM run task type.
 */
package fleet.language.kotlin

import fleet.frontend.editor.typing.assists
import fleet.java.common.v2.JvmRunTaskType
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.language.kotlin.editor.autoIndentProperty
import fleet.language.kotlin.editor.kotlinAutoIndentAfterTypingDot
import fleet.language.kotlin.editor.typingAssists.KotlinEnterIndentAware
import fleet.language.kotlin.editor.typingAssists.KotlinMultilineStringEnter
import fleet.language.kotlin.editor.typingAssists.kotlinEnterAfterUnmatchedBrace
import fleet.language.kotlin.joinLines.KotlinJoinParametersHandler
import fleet.language.kotlin.joinLines.KotlinJoinStatementsAddSemicolonHandler
import fleet.language.kotlin.run.kotlinJpsBuildModifier
import fleet.language.kotlin.sorting.KotlinCompletionFeaturesMetaProvider
import fleet.frontend.lang.AspectsRegistrar

/**
 * The plug-in's entry: registers the Kotlin languages and everything the editor does with them.
 */
class KotlinPlugin : Plugin {
  override fun ContributionScope.load() {
    // Only the .kt language is registered with a claims function; the script language has none.
    language(KotlinId, KotlinMediaType, "kt", ::createKotlinMarkersParser, claims = ::isDecompiledKotlin)
    language(KotlinScriptId, KotlinScriptMediaType, "kts", ::createKotlinScriptMarkerParser)
    // These two parsers have no extension or media type, so they are found only through these
    // keys.
    parsers["KotlinCodeFragment"] = ::createKotlinCodeFragmentMarkerParser
    parsers["KotlinExpression"] = ::createKotlinExpressionMarkerParser
    // Built once and shared by both languages: the Kotlin list first, then a block with the dot
    // and property auto-indent, unmatched-brace Enter, and the two named Enter assists.
    val typing = listOf(kotlinTypingAssists, assists {
      kotlinAutoIndentAfterTypingDot
      autoIndentProperty
      kotlinEnterAfterUnmatchedBrace()
      enter("kotlin-multiline-string-enter", KotlinMultilineStringEnter)
      enter("kotlin-enter-indent-aware", KotlinEnterIndentAware)
    })
    val aspects = AspectsRegistrar().apply { kotlinNodeAspects() }
    for (id in listOf(KotlinId, KotlinScriptId)) {
      // Each language gets its own KotlinIndenter instance, while the typing list, the aspects
      // registrar and the handler lists are single objects shared by both.
      indenters[id] = KotlinIndenter()
      typingAssists[id] = typing
      nodeAspects[id] = aspects
      quoteHandlers[id] = kotlinQuoteHandlers
      joinLinesHandlers[id] = listOf(KotlinJoinParametersHandler, KotlinJoinStatementsAddSemicolonHandler)
      completionFeatures[id] = KotlinCompletionFeaturesMetaProvider
    }
    stacktraceProcessors += KotlinStacktraceProcessor()
    kotlinJpsBuildModifier(JvmRunTaskType)
  }
}
