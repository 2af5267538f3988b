// Stand-in for the host's plug-in loading: the host finds each plug-in's entry with ServiceLoader and
// lets it register its contributions into one scope, where the host's features look them up.
package fleet.kernel.plugins

import fleet.api.extension
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.common.document.DocumentEntity
import fleet.frontend.code.completion.sorting.CompletionFeaturesMetaProvider
import fleet.frontend.editor.joinLines.JoinLinesHandler
import fleet.frontend.editor.typing.TypingAssists
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.Indenter
import fleet.frontend.lang.quoteHandler.AstQuoteHandler
import fleet.frontend.run.api.pty.StacktraceMarkupProcessor
import fleet.frontend.run.api.v2.RegisteredTaskModifier
import fleet.lang.intellij.common.MarkersIntellijParser
import java.util.ServiceLoader

interface Plugin {
  fun ContributionScope.load()
}

class Language(val id: LanguageId, val mediaType: MediaType, val extension: String, parser: () -> MarkersIntellijParser,
               val claims: (DocumentEntity) -> Boolean) {
  val parser: MarkersIntellijParser by lazy(parser)
}

class ContributionScope {
  val languages = LinkedHashMap<LanguageId, Language>()
  val parsers = LinkedHashMap<String, () -> MarkersIntellijParser>()
  val indenters = HashMap<LanguageId?, Indenter>()
  val typingAssists = HashMap<LanguageId?, List<TypingAssists>>()
  val nodeAspects = HashMap<LanguageId?, AspectsRegistrar>()
  val quoteHandlers = HashMap<LanguageId?, List<AstQuoteHandler>>()
  val joinLinesHandlers = HashMap<LanguageId?, List<JoinLinesHandler>>()
  val completionFeatures = HashMap<LanguageId?, CompletionFeaturesMetaProvider>()
  val stacktraceProcessors = ArrayList<StacktraceMarkupProcessor>()
  val taskModifiers = ArrayList<RegisteredTaskModifier>()

  /** A language of files with [extension], and of other documents it [claims]. */
  fun language(id: LanguageId, mediaType: MediaType, extension: String, parser: () -> MarkersIntellijParser,
               claims: (DocumentEntity) -> Boolean = { false }) {
    languages[id] = Language(id, mediaType, extension, parser, claims)
  }

  fun languageOf(document: DocumentEntity): Language? =
    languages.values.firstOrNull { it.extension == document.fileAddress?.extension } ?: languages.values.firstOrNull { it.claims(document) }

  companion object {
    val host: ContributionScope by lazy {
      ContributionScope().apply { for (plugin in ServiceLoader.load(Plugin::class.java)) with(plugin) { load() } }
    }
  }
}
