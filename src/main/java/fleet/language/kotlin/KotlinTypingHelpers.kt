package fleet.language.kotlin

import andel.editor.Selection
import andel.editor.TransientEditor
import andel.text.leadingWhitespace
import andel.text.line
import andel.text.textLineAtOffset
import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.editor.editorconfig.getTypingSettings
import fleet.frontend.editor.typing.PairContext
import fleet.frontend.editor.typing.TypedText
import fleet.frontend.lang.indent.indentLinesInRange
import fleet.frontend.lang.indent.makeIndent
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KotlinLexer
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Whether the text ends with one of [chars].
 */
internal fun CharSequence.isLast(vararg chars: Char): Boolean = lastOrNull()?.let { it in chars } ?: false

/**
 * A string of whitespace alone counts as empty.
 */
internal fun CharSequence.isTrimmedEmpty(): Boolean = trim().isEmpty()

/**
 * A typed `{` gets its `}` unless a `}` after the caret that no `{` before it claims would pair with it. Braces
 * in strings and comments do not count.
 */
@Suppress("UNUSED_PARAMETER")
internal fun braceInsertionHeuristic(context: PairContext, typed: String): Boolean {
  val caret = context.before.selection.start
  // Lexing skips braces inside strings and comments, which come back as string or comment tokens.
  val lexer = KotlinLexer().apply { start(context.document.text.toString()) }
  var openBefore = 0
  var depthAfter = 0
  var unclaimedAfter = 0
  // The lexer reports a null token type once the text is used up.
  while (lexer.tokenType != null) {
    val opens = lexer.tokenType == KtTokens.LBRACE
    val closes = lexer.tokenType == KtTokens.RBRACE
    when {
      // A `}` before the caret never takes the count below zero, so stray closers earlier in the
      // file do not block insertion.
      lexer.tokenStart < caret -> openBefore = if (opens) openBefore + 1 else if (closes) maxOf(0, openBefore - 1) else openBefore
      opens -> depthAfter++
      closes -> if (depthAfter > 0) depthAfter-- else unclaimedAfter++
    }
    lexer.advance()
  }
  // Example: one open `{` before the caret and one unclaimed `}` after it gives 1 <= 1, so the
  // pair is inserted; with no open `{` before, 1 <= 0 is false.
  return unclaimedAfter <= openBefore
}

/**
 * A typed `"` gets its closing quote unless it closes the string the caret is in, or follows a letter or digit.
 */
internal val kotlinQuotesAutoCompleteHeuristic: PairContext.(String) -> Boolean = {
  val caret = before.selection.start
  val leaf = editor?.getActualAST()?.root()?.leafByOffset(caret - 1)
  val inString = leaf != null && leaf.type != KtTokens.CLOSING_QUOTE &&
                 leaf.ancestors(withSelf = true).any { it.type == KtNodeTypes.STRING_TEMPLATE }
  !inString && textView(caret - 1, caret).asCharSequence().none { it.isLetterOrDigit() }
}

/**
 * Re-indents the line after the one holding [caret], now that a `{` ends that line.
 */
internal fun PairContext.kotlinIndentFollowedLine(caret: Long) {
  val view = document.text.view()
  // The index of the line after the one holding the caret.
  val next = view.lineAt(caret.toInt()).line + 1
  // The last line has no following line to re-indent.
  if (next < document.text.lineCount.line) {
    val start = view.lineStartOffset(next.line).toLong()
    // An empty range at the line's start re-indents just that line.
    editor?.indentLinesInRange(start, start)
  }
}

/**
 * What follows a typed [open] whose [close] was put after it: Enter moves [close] to a line of its own, level with
 * the line of [open], and leaves the caret on an indented line between; typing [close] steps over it.
 */
internal fun kotlinOnNextSymbol(open: Char, close: Char): suspend (PairContext, TypedText?, Long) -> String? = { context, text, offset ->
  when {
    // With no typed text (the Enter case), this applies only right after [open].
    text == null && context.textView(offset - 1, offset).asCharSequence().isLast(open) -> {
      // Example: a line indented by four spaces and a unit of four spaces give "\n        \n
      // }".
      val indent = context.document.text.view().textLineAtOffset(offset.toInt()).leadingWhitespace()
      val unit = makeIndent(context.document.getTypingSettings().editorConfigs, context.document.fileAddress)
      "\n$indent$unit\n$indent$close"
    }
    // An empty string inserts nothing, so the existing [close] stays the only one.
    text?.value == close.toString() -> ""
    else -> null
  }
}

/**
 * The lines of a KDoc stub for the declaration that the doc comment at [selection] documents: `@param` for each
 * value parameter (of a class, its constructor's) and `@return` for a function's declared type other than Unit.
 * Each line starts with "\n *" and the stub ends with one, which the closing "/" completes.
 */
internal fun calculateKotlinDocForWhenEnter(selection: Selection, editor: TransientEditor): String {
  // selection.start - 1 is the character before the caret, inside the comment just typed.
  val doc = editor.getActualAST()?.root()?.leafByOffset(selection.start - 1)?.ancestors(withSelf = true)
    ?.firstOrNull { it.type == KtTokens.DOC_COMMENT }
  // A doc comment is a child of the declaration it documents.
  val declaration = doc?.parent()
  // A function's own parameter list wins; a class has none and falls back to its primary
  // constructor's.
  val parameters = (declaration?.findFirstChild(KtNodeTypes.VALUE_PARAMETER_LIST)
                    ?: declaration?.findFirstChild(KtNodeTypes.PRIMARY_CONSTRUCTOR)?.findFirstChild(KtNodeTypes.VALUE_PARAMETER_LIST))
    ?.children()?.filter { it.type == KtNodeTypes.VALUE_PARAMETER }?.mapNotNull { it.findFirstChild(KtTokens.IDENTIFIER)?.text }
    ?.toList().orEmpty()
  // Only a function can get @return. The type is compared as text, so a spelled-out `kotlin.Unit`
  // would still get one.
  val returnType = declaration?.takeIf { it.type == KtNodeTypes.FUN }?.let { FunctionDeclaration.type(it)?.text?.toString() }
  val tags = parameters.map { "@param $it" } + listOfNotNull("@return".takeIf { returnType != null && returnType != "Unit" })
  // Example: `(a: Int, b: Int): Int` gives "\n * @param a\n * @param b\n * @return\n *"; no tags
  // give just "\n *".
  return tags.joinToString("") { "\n * $it" } + "\n *"
}
