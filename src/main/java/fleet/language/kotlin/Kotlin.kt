/*
 * Defines Kotlin editing support: media types and language ids, keyword lists, typing assists that
 * pair brackets, quotes and comment delimiters, AST quote handlers, marker parser factories, and
 * an indentation-settings adapter over EditorConfig. The typing assists form a single assists
 * block. In it, each pairable entry combines predicates on the text around the caret with hooks
 * that choose inserted text, templates and the reply to the next typed symbol. The four parser
 * factories share the lexer, token sets and highlighting extender and differ only in the root
 * parser. Indentation options are read from EditorConfig keys once per call, and each one falls
 * back to the interface default.
 */
package fleet.language.kotlin

import andel.editor.ReplaceStopsUpdateStrategy
import andel.editor.Selection
import andel.text.TextRange
import andel.text.textLines
import fleet.api.extension
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.common.document.DocumentEntity
import fleet.common.document.location
import fleet.editorconfig.model.Ec4jPath
import fleet.frontend.Workspace
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.lookupKey
import fleet.frontend.editor.typing.PairableType
import fleet.frontend.editor.typing.assists
import fleet.frontend.lang.quoteHandler.AstQuoteHandler
import fleet.frontend.lang.quoteHandler.MultilineLiteralWithQuoteTokensAstQuoteHandler
import fleet.frontend.lang.quoteHandler.SingleTokenAstQuoteHandler
import fleet.lang.intellij.common.MarkersIntellijParser
import fleet.lang.intellij.common.ParserFactory
import fleet.language.kotlin.markup.kotlinHighlightingExtender
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.idea.formatter.lineIndent.KotlinIndentationAdjuster
import fleet.org.jetbrains.kotlin.idea.formatter.lineIndent.KotlinLineIndentProvider
import fleet.org.jetbrains.kotlin.lexer.KotlinLexer
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import fleet.util.EDT
import fleet.util.spaces
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

val KotlinMediaType = MediaType("text", "kotlin")
internal val KotlinScriptMediaType = MediaType("text", "kts")

val KotlinId = LanguageId("Kotlin")
internal val KotlinScriptId = LanguageId("KotlinScript")

internal val KotlinModuleId = LanguageId("kotlin_module")
internal val KotlinBuiltInId = LanguageId("kotlin_builtins")

/**
 * Modifier keywords kept apart from the declaration keywords below, as a fixed ordered list.
 */
internal val kotlinModifiers: List<String> =
  listOf("abstract", "actual", "annotation", "companion", "const", "crossinline", "data", "enum", "expect",
         "external", "final", "infix", "inline", "inner", "internal", "lateinit", "noinline", "object", "open",
         "operator", "override", "private", "protected", "public", "sealed", "suspend", "tailrec")

internal val kotlinDeclarations: List<String> = listOf("class", "interface", "object", "fun", "val", "var")

/**
 * Each pairable entry below is built only from the predicates and hooks passed to it, which
 * inspect text around the selection through textView.
 */
val kotlinTypingAssists = assists {
  // Because && binds tighter than ||, "{" and "(" pass leftIf at once, and only "[" also needs the
  // two-character lookahead check.
  pairable(listOf("[" to "]", "(" to ")"),
           leftIf = {
             val offset = before.selection.start
             it == "{" || it == "(" || it == "["
             && textView(offset, offset + 2).asCharSequence().let { val endOfLine = it.endsWith('\n')
               // With the two characters after the caret, "ab" passes because it has no line end,
               // " \n" passes because the remaining character is whitespace, and "x\n" fails.
               !endOfLine || it.dropLast(1).any { c -> if (c == '(' || c == ')') false else c.isWhitespace() || c == ')' }
             }
  },
           rightIf = { textView(0, before.selection.start).asCharSequence().isLast('}', ']', ')') })
  // Opening "{" qualifies when the two characters after the caret end in a newline or are exactly
  // "))". After Enter between braces ("{\n" around the caret) the template indents the following
  // line, and a typed newline is echoed as "\n" instead of going to the shared brace handler.
  pairable("{" to "}", singleCaret = true,
           leftIf = { textView(before.selection.start, before.selection.start + 2).asCharSequence().let { it.endsWith('\n') || it == "))" } },
           rightIf = { textView(0, before.selection.start).asCharSequence().isLast('}') },
           heuristic = ::braceInsertionHeuristic,
           template = { caret ->
             if (textView(caret - 1, caret + 1).asCharSequence() == "{\n") kotlinIndentFollowedLine(caret)
             else null
           },
           onNextSymbol = { context, text, offset ->
             if (text?.value == "\n") "\n"
             else kotlinOnNextSymbol('{', '}')(context, text, offset)
           })
  // This entry treats the bracket characters as quotes, and it only applies while the selection is
  // empty.
  pairable("([{" to ")]}",
           leftIf = { before.selection.isEmpty },
           type = PairableType.quotes)
  // For double quotes, a typed "}" is routed to smartClosing while every other next symbol gets
  // closing. The closing side needs a single caret with DoubleQuote at the start of the next three
  // characters.
  pairable("\"" to "\"",
           template = {
             if (before.selection.isSingleCaret) {
               val caret = before.selection.start
               // With a single caret the template only asks for auto-completion at the caret, and
               // it edits nothing.
               triggerAutoCompletion(caret)
             }
             else {
               val selection = before.selection
               // With a real selection, formatting runs from the selection start to one character
               // past its end plus SingleQuote.length, so it reaches beyond the original
               // selection.
               formatCode(TextRange(selection.min, selection.max + 1 + SingleQuote.length))
             }
           },
           insertText = { v ->
             v.asCharSequence().let {
               // Inserted text that already starts with the closing template or DoubleQuote gets
               // insertClosing, and anything else gets the opening template.
               if (it.startsWith(closeTemplate) || it.startsWith(DoubleQuote)) insertClosing
               else openTemplate
             }
           },
           onNextSymbol = { context, text, offset ->
             when (text?.value) {
               "}" -> { smartClosing(context, text, offset) }
               else -> closing
             }
           },
           singleCaret = true,
           leftIf = { before.selection.isSingleCaret },
           rightIf = { before.selection.isSingleCaret && textView(before.selection.start, before.selection.start + 3).asCharSequence().startsWith(DoubleQuote) },
           heuristic = kotlinQuotesAutoCompleteHeuristic)
  // Next-symbol handling is delegated to the file entity, or to NullEntity when there is none,
  // with an empty range at the offset and "" for a null symbol. SingleQuote is inserted only for
  // an empty parameter.
  pairable("'" to "'", singleCaret = true,
           onNextSymbol = { context, text, offset ->
             (context.fileEntity ?: NullEntity).onNextSymbol(after, TextRange(offset, offset), text?.value.orEmpty())
           },
           insertText = { param ->
             if (param.isEmpty) SingleQuote else null
           },
           leftIf = { before.selection.isSingleCaret },
           rightIf = { textView(before.selection.start, before.selection.start + 5).asCharSequence().isTrimmedEmpty() },
           type = PairableType.quotes)
  // The window is clamped to the document, so it can equal "//" only when clamping shortens it to
  // two characters. For example, in the document "//" at offset 1 the window is 0..2.
  type { offset, added ->
    if (added == "/" && textView(max(0, offset - 2), min(document.length, offset + 2)).asCharSequence() == "//")
      // The insertion is an empty-range replace at the offset, and ShiftRightGreedy shifts stops
      // sitting at that offset to the right of the inserted text.
      after.transact { stops -> replace(offset..offset, "/        ", stopsUpdateStrategy = ReplaceStopsUpdateStrategy.ShiftRightGreedy) }
    else null
  }
  pairable("//", leftIf = {
    after.selection.min - 3 < 0 || textView(after.selection.min - 3, after.selection.min - 1).asCharSequence() != "/ "
  }, afterTexts = listOf("*/"), rightIf = { textView(0, document.length).asCharSequence().contains("/*") },
           insertText = { "/" }, onNextSymbol = { _, text, offset ->
      when (text?.value) {
        "*" -> "/        "
        else -> null
      }
    })
  // Block comments pair only with a single caret and when isTrimmedEmpty holds for the next five
  // characters.
  pairable("/*", afterTexts = listOf("*/"), leftIf = { before.selection.isSingleCaret },
           rightIf = { textView(before.selection.start, before.selection.start + 5).asCharSequence().isTrimmedEmpty() })
  pairable("/**", afterTexts = listOf("*/"), leftIf = { before.selection.isSingleCaret },
           rightIf = { textView(before.selection.start, before.selection.start + 5).asCharSequence().isTrimmedEmpty() },
           onNextSymbol = { context, text, offset ->
             when (text?.value.orEmpty()) {
               "*/", "/" -> ""
               "" -> context.fileEntity?.let { documentEntity ->
                 withContext(documentEntity.frontendSpi<Workspace>()() + context.editor!!.selection.coroutineContext()) {
                   "\n * " +
                   withContext(Dispatchers.EDT) {
                     // The body is computed on the EDT dispatcher for a caret-only selection at
                     // the offset, nested inside the workspace plus selection coroutine context.
                     calculateKotlinDocForWhenEnter(Selection(offset ..offset), context.editor!!)
                   } + "/" + 8.spaces
                 }
               }
               else -> null
             }
           })
}
/**
 * Character literals are handled as one token with "'" as the open template, and string templates
 * as literals bounded by open and closing quote tokens.
 */
val kotlinQuoteHandlers: List<AstQuoteHandler> = listOf(
  SingleTokenAstQuoteHandler(
    intellijQuoteType = KtTokens.CHARACTER_LITERAL,
    openTemplate = "'",
  ),
  object : MultilineLiteralWithQuoteTokensAstQuoteHandler(
    literalType = KtNodeTypes.STRING_TEMPLATE,
    openQuoteType = KtTokens.OPEN_QUOTE,
    closeQuoteType = KtTokens.CLOSING_QUOTE) {
    // Returns null when no ancestor of the leaf has literalType.
    override fun getLiteral(leaf: SyntaxNode): SyntaxNode? {
      // capture the last ancestor which matches the given literal type
      return leaf.ancestors()
        .lastOrNull { it.type == literalType }
    }
  }
)
fun LanguageId.isKotlinLanguage(): Boolean = this == KotlinId || this == KotlinScriptId

/**
 * The check holds only for documents at a "class" file address where one of the first ten lines
 * (textLines(false)) starts with "package" and lacks a trailing ";".
 */
internal fun isDecompiledKotlin(document: DocumentEntity): Boolean =
  (document.location?.fileAddress?.extension == "class") && document.text.view().textLines(false).take(10).any {
    // "package a.b" matches, while "package a.b;" and a package line after the tenth line do not.
    val line = it.asCharSequence()
    line.startsWith("package") && !line.endsWith(";")
  }

/**
 * The lexer is passed as a lambda, so each invocation creates a fresh KotlinLexer. Whitespace and
 * comment token sets and the highlighting extender are the same in all four factories.
 */
fun createKotlinMarkersParser(): MarkersIntellijParser {
  val parser = KotlinPsiParser(KtNodeTypes.KT_FILE)
  return ParserFactory.createMarkerParser(parser, { KotlinLexer() }, true, KtTokens.WHITESPACES,
                                          KtTokens.COMMENTS, kotlinHighlightingExtender)
}

/**
 * Same as the file parser, but rooted at KTS_FILE.
 */
internal fun createKotlinScriptMarkerParser(): MarkersIntellijParser {
  val parser = KotlinPsiParser(KtNodeTypes.KTS_FILE)
  return ParserFactory.createMarkerParser(parser, { KotlinLexer() }, true, KtTokens.WHITESPACES,
                                          KtTokens.COMMENTS, kotlinHighlightingExtender)
}

internal fun createKotlinCodeFragmentMarkerParser(): MarkersIntellijParser {
  val parser = KotlinCodeFragmentParser()
  return ParserFactory.createMarkerParser(parser, { KotlinLexer() }, true, KtTokens.WHITESPACES,
                                          KtTokens.COMMENTS, kotlinHighlightingExtender)
}

internal fun createKotlinExpressionMarkerParser(): MarkersIntellijParser {
  val parser = KotlinExpressionParser()
  return ParserFactory.createMarkerParser(parser, { KotlinLexer() }, true, KtTokens.WHITESPACES,
                                          KtTokens.COMMENTS, kotlinHighlightingExtender)
}

/**
 * With no EditorConfig values at all, DefaultSettings is returned and no keys are looked up.
 */
internal fun EditorConfigs.toKotlinLineIndentSettings(path: Ec4jPath): KotlinIndentationAdjuster {
  // String.toBoolean is true only for "true" in any case, so "TRUE" gives true, "yes" gives false,
  // and only a missing key gives null and the default.
  fun findOption(key: String): Boolean? = lookupKey(key, path)?.toBoolean()
  return if (!hasValues) KotlinLineIndentProvider.DefaultSettings else
    object : KotlinIndentationAdjuster {
      // The override initializers run once, when the object is created, so the returned settings
      // reflect EditorConfig at call time only.
      override val alignMultilineParameters = findOption("ij_kotlin_align_multiline_parameters")
                                              ?: super.alignMultilineParameters
      override val alignMultilineParametersInCalls = findOption("ij_kotlin_align_multiline_parameters_in_calls")
                                                     ?: super.alignMultilineParametersInCalls
      // Key names do not mirror property names: binary_operation feeds the BinaryExpression
      // setting, and method_brackets feeds FunctionParentheses.
      override val alignWhenMultilineBinaryExpression = findOption("ij_kotlin_align_multiline_binary_operation")
                                                        ?: super.alignWhenMultilineBinaryExpression
      override val alignWhenMultilineFunctionParentheses = findOption("ij_kotlin_align_multiline_method_brackets")
                                                           ?: super.alignWhenMultilineFunctionParentheses
      override val continuationIndentForExpressionBodies = findOption("ij_kotlin_continuation_indent_for_expression_bodies")
                                                           ?: super.continuationIndentForExpressionBodies
      override val continuationIndentInArgumentLists = findOption("ij_kotlin_continuation_indent_in_argument_lists")
                                                       ?: super.continuationIndentInArgumentLists
      override val continuationIndentInElvis = findOption("ij_kotlin_continuation_indent_in_elvis")
                                               ?: super.continuationIndentInElvis
      override val continuationIndentInIfCondition = findOption("ij_kotlin_continuation_indent_in_if_condition")
                                                     ?: super.continuationIndentInIfCondition
      override val continuationIndentInParameterLists = findOption("ij_kotlin_continuation_indent_in_parameter_lists")
                                                        ?: super.continuationIndentInParameterLists
      override val continuationIndentForChainedCalls = findOption("ij_kotlin_continuation_indent_for_chained_calls")
                                                       ?: super.continuationIndentForChainedCalls
    }
}
