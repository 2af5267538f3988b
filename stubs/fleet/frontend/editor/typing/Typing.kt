// Stand-in for the host's typing engine (fleet.frontend.editor.typing): the assists a language declares
// (pairs, `type` handlers, `char` and `enter` handlers) and a session that runs them as a user types.
// Typing an input: `char` handlers by priority; then the pending pair's onNextSymbol (its non-null answer
// replaces the pair's closer, after the typed input); then stepping over a closer that rightIf allows;
// then the input is inserted: where a pair opens with it and leftIf and heuristic (asked before) allow,
// its closer follows (insertText, given the rest of the line, names it; null for none), and the pair's
// template runs; where no pair opens with it, the `type` handlers run. Enter asks
// the pending pair's onNextSymbol with no symbol, then the `enter` handlers by priority, else breaks the line.
// After an inserted multi-line answer the caret ends its second line.
package fleet.frontend.editor.typing

import andel.editor.Caret
import andel.editor.MutableDocument
import andel.editor.ReplaceStopsUpdateStrategy
import andel.editor.Selection
import andel.editor.TransientEditor
import andel.editor.insert
import andel.editor.insertBeforeCaret
import andel.editor.moveCarets
import andel.operation.Operation
import andel.text.Text
import andel.text.TextRange
import andel.text.TextView
import com.jetbrains.rhizomedb.DbContext
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.common.document.DocumentEntity
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.frontend.editor.editorconfig.getTypingSettings
import fleet.frontend.lang.indent.indentLinesInRange
import fleet.frontend.lang.isComment
import fleet.frontend.lang.syntax
import fleet.kernel.plugins.ContributionScope

typealias SelectionFilter = (Selection) -> Boolean
typealias PairCondition = PairContext.(String) -> Boolean
typealias PairTemplate = suspend PairContext.(Long) -> Unit?
typealias PairInsertText = PairContext.(TextView) -> String?
typealias NextSymbolHandler = suspend PairContext.(PairContext, TypedText?, Long) -> String?

enum class Propagation { Stop, Continue }

enum class PairableType { brackets, quotes }

class CharInput(val input: String)

object EnterInput

class TypedText(val value: String)

object TypingAssistsPriority {
  const val MIN: Int = Int.MIN_VALUE
}

sealed class TypingAssistBuilder<I>(val id: String) {
  var selectionFilter: SelectionFilter = { true }
  val onlyCaret: SelectionFilter = { it.isEmpty }
  var priority: Int = 0
  val stopPropagation: Propagation = Propagation.Stop
  val continuePropagation: Propagation = Propagation.Continue
  internal val conditions = mutableListOf<(TypingSettings) -> Boolean>()
  internal var handler: (suspend TransientEditor.(I) -> Propagation)? = null

  fun condition(condition: (TypingSettings) -> Boolean) {
    conditions += condition
  }

  /** Holds when the typing setting [key] has one of [values]; null stands for unset. */
  fun equals(key: String, values: List<String?>): (TypingSettings) -> Boolean = { it[key] in values }
  fun or(first: String?, second: String?): List<String?> = listOf(first, second)
  @JvmName("orValue")
  infix fun String?.or(other: String?): List<String?> = listOf(this, other)

  fun handler(handler: suspend TransientEditor.(I) -> Propagation) {
    this.handler = handler
  }

  internal fun applies(editor: TransientEditor): Boolean =
    selectionFilter(editor.selection) && editor.document.getTypingSettings().let { settings -> conditions.all { it(settings) } }

  class Char(id: String) : TypingAssistBuilder<CharInput>(id) {
    var inputFilter: String? = null
  }

  class Enter(id: String) : TypingAssistBuilder<EnterInput>(id)
}

class Pairable(val opening: String, val closing: String, val leftIf: PairCondition, val rightIf: PairCondition,
               val heuristic: PairCondition?, val template: PairTemplate?, val insertText: PairInsertText?,
               val onNextSymbol: NextSymbolHandler?, val type: PairableType, val singleCaret: Boolean)

class TypingAssists(val pairs: List<Pairable>, val typeHandlers: List<suspend PairContext.(Long, String) -> Any?>,
                    val chars: List<TypingAssistBuilder.Char>, val enters: List<TypingAssistBuilder.Enter>)

fun assists(body: TypingAssistsBuilder.() -> Unit): TypingAssists = TypingAssistsBuilder().apply(body).build()

class TypingAssistsBuilder {
  private val pairs = mutableListOf<Pairable>()
  private val typeHandlers = mutableListOf<suspend PairContext.(Long, String) -> Any?>()
  private val chars = mutableListOf<TypingAssistBuilder.Char>()
  private val enters = mutableListOf<TypingAssistBuilder.Enter>()

  fun pairable(pairs: List<Pair<String, String>>, leftIf: PairCondition = { true }, rightIf: PairCondition = { true },
               heuristic: PairCondition? = null, template: PairTemplate? = null, insertText: PairInsertText? = null,
               onNextSymbol: NextSymbolHandler? = null, type: PairableType = PairableType.brackets, singleCaret: Boolean = false) {
    for ((opening, closing) in pairs) {
      this.pairs += Pairable(opening, closing, leftIf, rightIf, heuristic, template, insertText, onNextSymbol, type, singleCaret)
    }
  }

  fun pairable(pair: Pair<String, String>, leftIf: PairCondition = { true }, rightIf: PairCondition = { true },
               heuristic: PairCondition? = null, template: PairTemplate? = null, insertText: PairInsertText? = null,
               onNextSymbol: NextSymbolHandler? = null, type: PairableType = PairableType.brackets, singleCaret: Boolean = false) =
    pairable(listOf(pair), leftIf, rightIf, heuristic, template, insertText, onNextSymbol, type, singleCaret)

  fun pairable(opening: String, afterTexts: List<String>, leftIf: PairCondition = { true }, rightIf: PairCondition = { true },
               heuristic: PairCondition? = null, template: PairTemplate? = null, insertText: PairInsertText? = null,
               onNextSymbol: NextSymbolHandler? = null, type: PairableType = PairableType.brackets, singleCaret: Boolean = false) =
    pairable(afterTexts.map { opening to it }, leftIf, rightIf, heuristic, template, insertText, onNextSymbol, type, singleCaret)

  /** A handler of typed text ([added] at offset): a non-null result means it handled it. */
  fun type(handler: suspend PairContext.(offset: Long, added: String) -> Any?) {
    typeHandlers += handler
  }

  fun char(id: String, body: TypingAssistBuilder.Char.() -> Unit) {
    chars += TypingAssistBuilder.Char(id).apply(body)
  }

  fun enter(id: String, body: TypingAssistBuilder.Enter.() -> Unit) {
    enters += TypingAssistBuilder.Enter(id).apply(body)
  }

  internal fun build() = TypingAssists(pairs.toList(), typeHandlers.toList(), chars.toList(), enters.toList())
}

class EditorState internal constructor(private val selectionOf: () -> Selection, private val editor: TransientEditor) {
  val selection: Selection get() = selectionOf()

  suspend fun <T> transact(body: suspend EditorTransaction.(stops: List<Long>) -> T): T = EditorTransaction(editor).body(emptyList())
}

class EditorTransaction internal constructor(private val editor: TransientEditor) {
  /** Replaces the range from [range]'s first to its last offset; this editor has no template stops to update. */
  @Suppress("UNUSED_PARAMETER")
  fun replace(range: LongRange, text: String, stopsUpdateStrategy: ReplaceStopsUpdateStrategy) {
    val document = editor.document
    document.edit(Operation.replaceAt(range.first, document.text.toString().substring(range.first.toInt(), range.last.toInt()),
                                      text, document.text.charCount))
  }
}

/** What the lambdas of a pair see. */
class PairContext internal constructor(val document: MutableDocument, val editor: TransientEditor?, val before: EditorState,
                                       val after: EditorState, private val session: TypingSession?) {
  val fileEntity: DocumentEntity? get() = document
  val SingleQuote: String = "'"
  val DoubleQuote: String = "\""
  val openTemplate: String = "\""
  val closeTemplate: String = "}"
  val insertClosing: String = ""
  /** Leaves the typed symbol to the usual handling. */
  val closing: String? = null
  val NullEntity: DocumentEntity = DocumentEntity(null, Text(""))

  fun textView(from: Long, to: Long): TextView {
    val start = from.coerceIn(0, document.length)
    return TextView(document.text.toString().substring(start.toInt(), to.coerceIn(start, document.length).toInt()))
  }

  fun triggerAutoCompletion(offset: Long) {
    session?.completionRequests?.add(offset)
  }

  /** The host formats code by re-indenting the lines of [range]. */
  fun formatCode(range: TextRange) {
    editor?.indentLinesInRange(range.start, range.end)
  }

  /** A `}` that closes a `${` before [offset] keeps the quote after it. */
  fun smartClosing(context: PairContext, text: TypedText?, offset: Long): String? {
    val before = context.document.text.toString().take(offset.toInt())
    return context.textView(offset, offset + 1).asCharSequence().toString()
      .takeIf { text?.value == "}" && before.lastIndexOf("\${") > before.lastIndexOf('}') }
  }

  /** Typing the quote that closes the literal before [range] by the language's quote handlers steps over it. */
  fun DocumentEntity.onNextSymbol(state: EditorState, range: TextRange, symbol: String): String? {
    if (!state.selection.isSingleCaret) return null
    val leaf = syntax()?.root()?.leafByOffset(range.start - 1) ?: return null
    val quote = ContributionScope.host.quoteHandlers[language].orEmpty()
      .firstNotNullOfOrNull { handler -> handler.getLiteral(leaf)?.let(handler::closingQuote) } ?: return null
    return "".takeIf { quote.start == range.start && text.toString().substring(quote.start.toInt(), quote.end.toInt()) == symbol }
  }
}

class TypingSession(private val editor: TransientEditor) {
  val completionRequests: MutableList<Long> = mutableListOf()
  private class Pending(val pair: Pairable, val closer: String)
  private var pending: Pending? = null
  private val document get() = editor.document
  private val caret get() = editor.currentCaret.offset
  private val assists get() = ContributionScope.host.typingAssists[document.language].orEmpty()

  private fun context(before: Selection) =
    PairContext(document, editor, EditorState({ before }, editor), EditorState({ editor.selection }, editor), this)

  private fun pendingPair() = pending?.takeIf { document.text.toString().startsWith(it.closer, caret.toInt()) }

  private fun replaceCloser(pending: Pending, input: String, answer: String) {
    val at = caret
    document.edit(Operation.replaceAt(at, pending.closer, input + answer, document.text.charCount))
    val lines = answer.split('\n')
    val inAnswer = if (lines.size > 1) lines[0].length + 1 + lines[1].length else 0
    editor.moveCarets(listOf(Caret(at + input.length + inAnswer)))
    this.pending = null
  }

  suspend fun type(input: String): Unit = DbContext.bind {
    val context = context(editor.selection)
    for (assist in assists.flatMap { it.chars }.sortedByDescending { it.priority }) {
      if ((assist.inputFilter ?: input) == input && assist.applies(editor) &&
          assist.handler?.invoke(editor, CharInput(input)) == Propagation.Stop) {
        pending = null
        return@bind
      }
    }
    pendingPair()?.let { pending ->
      pending.pair.onNextSymbol?.invoke(context, context, TypedText(input), caret)?.let { return@bind replaceCloser(pending, input, it) }
    }
    val pairs = assists.flatMap { it.pairs }
    if (pairs.any { it.closing == input && document.text.toString().startsWith(input, caret.toInt()) && it.rightIf(context, input) }) {
      editor.moveCarets(listOf(Caret(caret + input.length)))
      pending = null
      return@bind
    }
    val inComment = document.syntax()?.root()?.leafByOffset(caret - 1)
      ?.let { ContributionScope.host.nodeAspects[document.language]?.isComment(it) } == true
    val charBefore = document.text.toString().getOrNull(caret.toInt() - 1)
    val rule = pairs.firstOrNull { it.opening == input }
    val paired = rule != null && !inComment && (!rule.singleCaret || editor.selection.isSingleCaret) &&
                 (rule.type != PairableType.quotes || charBefore?.isLetterOrDigit() != true) &&
                 rule.leftIf(context, input) && rule.heuristic?.invoke(context, input) != false
    val offset = caret
    editor.insertBeforeCaret(input)
    if (rule == null) {
      assists.flatMap { it.typeHandlers }.firstOrNull { it(context, offset, input) != null }
    }
    else {
      if (paired) {
        val lineEnd = document.text.view().let { it.lineEndOffset(it.lineAt(caret.toInt())) }
        val closer = if (rule.insertText == null) rule.closing
                     else rule.insertText.invoke(context, TextView(document.text.toString().substring(caret.toInt(), lineEnd)))
        if (!closer.isNullOrEmpty()) {
          editor.insert(caret, closer)
          pending = Pending(rule, closer)
        }
      }
      rule.template?.invoke(context, caret)
    }
    if (pendingPair() == null) pending = null
  }

  suspend fun enter(): Unit = DbContext.bind {
    val context = context(editor.selection)
    pendingPair()?.let { pending ->
      pending.pair.onNextSymbol?.invoke(context, context, null, caret)?.let { return@bind replaceCloser(pending, "", it) }
    }
    pending = null
    for (assist in assists.flatMap { it.enters }.sortedByDescending { it.priority }) {
      if (assist.applies(editor) && assist.handler?.invoke(editor, EnterInput) == Propagation.Stop) return@bind
    }
    editor.insertBeforeCaret("\n")
  }
}
