/*
 * Handles Enter inside a raw triple-quoted string. The handler continues propagation unless the
 * caret is inside such a literal. If the caret sits between `()` or `{}`, it first moves the
 * closing bracket to a new line, then breaks the line while keeping indent. After the break it
 * re-reads the tree to find the literal and a margin character, taken from a `trimMargin` call or
 * else from the literal's own lines; a `trimIndent` call means there is none. It then either
 * copies the previous line's indent and margin onto the new line, or, for a literal that was on
 * one line, adds a trim call, an indent and a margin. Edits before the caret are tracked in a
 * shared offset that moves the caret at the end.
 */
package fleet.language.kotlin.editor.typingAssists

import andel.editor.CaretPosition
import andel.editor.MutableDocument
import andel.editor.TransientEditor
import andel.editor.insert
import andel.editor.insertBeforeCaret
import andel.editor.moveCarets
import andel.operation.Operation
import andel.text.indentOfLine
import andel.text.leadingWhitespace
import andel.text.line
import andel.text.textLine
import andel.text.textLineAtOffset
import andel.text.textLines
import andel.text.trailingWhiteSpaceAtOffset
import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.editor.editorconfig.getFileAddress
import fleet.frontend.editor.editorconfig.getTypingSettings
import fleet.frontend.editor.typing.TypingAssistBuilder
import fleet.frontend.lang.enterHandler.performEnterPreserveIndent
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import java.util.concurrent.atomic.AtomicReference

/**
 * Its length, 3, is both the width of the opening quotes and the text of a line holding only the
 * closing quotes.
 */
private const val RAW_QUOTES = "\"\"\""

/**
 * Whether [offset], at [element], lies inside a raw (triple-quoted) string: after its opening quotes and not past
 * its closing ones. A string in a template entry of a raw string is code, not the raw string.
 */
internal fun inMultilineString(element: SyntaxNode, offset: Long): Boolean {
  // Null unless the nearest string template starts with triple quotes and spans the offset.
  val literal = element.findString(offset) ?: return false
  // Null for an unterminated literal; then every offset past the opening quotes counts as inside.
  val closing = literal.lastChild()?.takeIf { it.type == KtTokens.CLOSING_QUOTE }
  // For a literal starting at 10 with closing quotes at 20, offsets 13 through 20 count; 12,
  // between the opening quotes, does not.
  return offset >= literal.startOffset + RAW_QUOTES.length && (closing == null || offset <= closing.startOffset)
}

/**
 * The raw string around [offset] that this node is in, or is; null when the nearest string around it is not a raw one.
 */
internal fun SyntaxNode.findString(offset: Long): SyntaxNode? =
  ancestors(withSelf = true).firstOrNull { it.type == KtNodeTypes.STRING_TEMPLATE }
    ?.takeIf { it.text.startsWith(RAW_QUOTES) && offset in it.startOffset..it.endOffset }

// The calls made on the literal, as in `"""...""".trimMargin("#").lines()`, innermost first.
private fun SyntaxNode.callsInChain(): Sequence<SyntaxNode> =
  ancestors().takeWhile { it.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION }
    .mapNotNull { it.findFirstChild(KtNodeTypes.CALL_EXPRESSION) }

private fun SyntaxNode.calleeName(): String? = findFirstChild(KtNodeTypes.REFERENCE_EXPRESSION)?.text?.toString()

/**
 * Looks through every call in the chain, not just the one directly on the literal.
 */
internal fun SyntaxNode.hasTrimIndentCallInChain(): Boolean = callsInChain().any { it.calleeName() == "trimIndent" }

/**
 * The margin character of a `trimMargin` call on the literal: its one-character string argument, or `|` without one.
 */
internal fun SyntaxNode.getMarginCharFromTrimMarginCallsInChain(): Char? =
  callsInChain().firstOrNull { it.calleeName() == "trimMargin" }?.let { call ->
    val argument = call.findFirstChild(KtNodeTypes.VALUE_ARGUMENT_LIST)?.text?.toString().orEmpty().trim('(', ')', ' ', '"')
    // The argument text loses its parentheses, spaces and quotes: `("#")` gives '#', `()` gives
    // '|', and `(">>")` gives two characters, so singleOrNull is null and '|' is used.
    argument.singleOrNull() ?: '|'
  }

/**
 * The margin character of the literal: the one character other than a letter or digit that its lines (the first
 * after its quotes) begin with, when no line begins with another such character.
 */
internal fun SyntaxNode.getMarginCharFromLiteral(): Char? =
  text.removePrefix(RAW_QUOTES).lines().map { it.trimStart() }.filter { it.isNotEmpty() && !it.startsWith(RAW_QUOTES) }
    .map { it.first() }.filterNot { it.isLetterOrDigit() }.distinct().singleOrNull()

/**
 * Counts leading characters only: "  \t|x" with IsIndentChar gives 3.
 */
internal fun String.prefixLength(predicate: (Char) -> Boolean): Int = takeWhile(predicate).length

internal fun getLineByNumber(lineNumber: Long, document: MutableDocument): String =
  document.text.view().textLine(lineNumber.line).asCharSequence().toString()

/**
 * Gives the line holding [offset] an indent [indent] columns wide, followed by [marginChar] when there is one.
 */
internal fun forceIndent(offset: Long, indent: Int, marginChar: Char?, document: MutableDocument, settings: MultilineSettings) {
  val line = document.text.view().textLineAtOffset(offset.toInt())
  // Only the line's leading whitespace is replaced; anything after it stays, so an existing margin
  // character is kept behind the new one.
  document.edit(Operation.replaceAt(line.range.start, line.leadingWhitespace(),
                                    settings.getSmartSpaces(indent) + (marginChar?.toString() ?: ""), document.text.charCount))
}

/**
 * Calls `trimIndent()` on the literal, or `trimMargin()` when there is a [marginChar] (naming it when it is not `|`),
 * unless the literal already has such a call.
 */
internal fun insertTrimCall(document: MutableDocument, literal: SyntaxNode, marginChar: Char?) {
  // A literal that already has a trim call in its chain is left alone, so Enter never adds a
  // second one.
  if (literal.hasTrimIndentCallInChain() || literal.getMarginCharFromTrimMarginCallsInChain() != null) return
  val call = when (marginChar) {
    null -> ".trimIndent()"
    '|' -> ".trimMargin()"
    else -> ".trimMargin(\"$marginChar\")"
  }
  // Appended right after the closing quotes, which lie after the caret, so the caller does not
  // shift its tracked caret offset for this edit.
  document.edit(Operation.insertAt(literal.endOffset, call, document.text.charCount))
}

/**
 * Breaks the line at [offset]; the new line starts with an indent [indentLength] columns wide.
 */
internal fun insertNewLine(offset: Long, indentLength: Int, document: MutableDocument, settings: MultilineSettings) {
  // Inserted at the given offset; the handler passes the caret offset and does not shift it, so
  // the caret stays before the break.
  document.edit(Operation.insertAt(offset, "\n" + settings.getSmartSpaces(indentLength), document.text.charCount))
}

internal object KotlinMultilineStringEnter : (TypingAssistBuilder.Enter) -> Unit {

  override fun invoke(enter: TypingAssistBuilder.Enter) {
    // Only a single caret is handled.
    enter.selectionFilter = enter.onlyCaret
    enter.handler { _ ->
      val text = document.text
      val offset = currentCaret.offset

      // Needs a character on each side of the caret for the two-character read below; at 0 or at
      // the end, other assists handle the Enter.
      if (offset == 0L || offset >= text.charCount) return@handler enter.continuePropagation
      val element = getActualAST()!!.root().leafByOffset(offset) ?: return@handler enter.continuePropagation
      // Outside a raw string, or between its opening quotes, the Enter is left to other assists.
      if (!inMultilineString(element, offset)) return@handler enter.continuePropagation

      val textView = text.view()
      val trailingWhitespaceLength = textView.trailingWhiteSpaceAtOffset(offset.toInt())
      // Captured before any edit and put back at the final caret position near the end.
      val whiteSpaceAfterCaret = textView.string(offset.toInt(), offset.toInt() + trailingWhitespaceLength)

      // Safe to destructure into two characters because the guard above keeps the caret off both
      // ends of the text.
      val (chr1, chr2) = text.view().string((offset - 1).toInt(), (offset + 1).toInt()).toList()
      val caretInsideBrackets = (chr1 == '(' && chr2 == ')') || (chr1 == '{' && chr2 == '}')

      if (caretInsideBrackets) {
        // move the closing bracket to its own line with the indent of the current line
        val bracketsView = text.view()
        val lineNumber = bracketsView.lineAt(offset.toInt())
        val indentSize = bracketsView.indentOfLine(lineNumber)
        val indentStartOffset = bracketsView.lineStartOffset(lineNumber)
        // The closing bracket goes to a new line with the current line's indent, so the Enter
        // below leaves an empty line between the brackets, and the literal then spans three lines.
        insert(offset, "\n" + bracketsView.string(indentStartOffset, indentStartOffset + indentSize))
      }

      // From here on, every offset and line refers to the text after this break.
      performEnterPreserveIndent()

      val currentOffset = currentCaret.offset
      // The Enter has already been made, so a missing leaf or literal stops propagation instead of
      // handing on.
      val leafElement = getActualAST()!!.root().leafByOffset(currentOffset) ?: return@handler enter.stopPropagation
      val literal = leafElement.findString(currentOffset) ?: return@handler enter.stopPropagation
      val hasTrimIndentCall = literal.hasTrimIndentCallInChain()
      // Precedence: a `trimIndent` call means no margin; otherwise a `trimMargin` argument wins
      // over the character the literal's lines share.
      val marginChar: Char? =
        if (hasTrimIndentCall) null
        else literal.getMarginCharFromTrimMarginCallsInChain() ?: literal.getMarginCharFromLiteral()
      val settings = MultilineSettings(document.getTypingSettings(), document.getFileAddress())

      // Held in a reference so that the ForceIndentAtCaret and InsertWhiteSpaceAfterMargin objects
      // read the current value when they run, not the value at creation.
      val caretOffset = AtomicReference<Long?>(currentOffset)
      // Shifts the caret by the change in character count, which is right only for edits at or
      // before the caret; for example, replacing 4 spaces with 6 spaces and '|' moves it 3 to the
      // right.
      fun withUpdateCaretOffset(offsetUpdate: () -> Unit) {
        val charCountBeforeUpdate = document.text.charCount
        offsetUpdate()
        val charCountAfterUpdate = document.text.charCount
        caretOffset.set(caretOffset.get()!! + (charCountAfterUpdate - charCountBeforeUpdate))
      }

      val textAfterEnter = document.text
      val prevLineNumber = textAfterEnter.view().textLines(true).offsetToLineNumber(currentOffset) - 1L
      // The caret's line was just created by the break, so a line before it exists.
      require(prevLineNumber >= 0L)
      val prevLine = getLineByNumber(prevLineNumber, document)
      val currentLine = getLineByNumber(prevLineNumber + 1L, document)
      // Empty when the caret's line is the last one.
      val nextLine = when {
        textAfterEnter.lineCount.line > prevLineNumber + 2 -> getLineByNumber(prevLineNumber + 2, document)
        else -> ""
      }

      // True when the literal now holds at most one line break, meaning it was on one line before
      // this Enter.
      val wasSingleLine = literal.text.indexOf("\n") == literal.text.lastIndexOf("\n")
      val lines = literal.text.split("\n")
      val literalOffset = literal.startOffset

      // Taken for a literal that already spanned lines; a three-line literal with brackets counts
      // as one that was on one line, since the bracket split added its second break.
      if (!wasSingleLine && (lines.size != 3 || !caretInsideBrackets)) {
        val isPrevLineFirst = textAfterEnter.view().textLines(true).offsetToLineNumber(literalOffset) == prevLineNumber
        // On the opening line, the indent is measured from the text after the quotes rather than
        // from the line's start.
        val previousLineWasFirst = if (isPrevLineFirst) lines.first().substring(RAW_QUOTES.length) else prevLine
        val prefixLength = previousLineWasFirst.prefixLength(IsIndentChar)

        val trimmedPreviousLine = when {
          // The previous line's content after its indent; on the opening line, after the quotes
          // and the whitespace that follows them.
          isPrevLineFirst -> lines.first().substring(prefixLength + RAW_QUOTES.length)
          else -> prevLine.substring(prefixLength)
        }

        // The lines after the first, without blank ones and the line holding only the closing
        // quotes.
        val linesWithoutFirstAndAfterLast = lines.subList(1, lines.size).filterNot { it.isBlank() || it.trimStart() == RAW_QUOTES }

        val marginCharToInsert = when {
          // If the previous line does not start with the margin, the margin is kept only when some
          // other line does: with '|' from `trimMargin`, a previous line "text" and another line
          // "|a", '|' stays; with no line starting with '|', none is used.
          marginChar != null && !trimmedPreviousLine.startsWith(marginChar) && linesWithoutFirstAndAfterLast.isNotEmpty() -> {
            if (linesWithoutFirstAndAfterLast.any { it.trimStart().startsWith(marginChar) }) marginChar else null
          }
          else -> marginChar
        }

        // Skipped when the new line already starts with the margin, as when Enter is pressed just
        // before an existing one.
        if (marginCharToInsert == null || !currentLine.trimStart().startsWith(marginCharToInsert)) {
          val indentInEachLine = when {
            // Between brackets, the line holding the closing bracket carries the original line's
            // indent.
            caretInsideBrackets -> settings.indentLength(nextLine)
            !isPrevLineFirst -> settings.indentLength(prevLine)
            else -> settings.indentLength(prevLine) + settings.marginIndent
          }

          withUpdateCaretOffset(
            ForceIndentAtCaret(caretOffset, indentInEachLine, marginCharToInsert, this, settings))

          val whiteSpaceAfterMargin = when {
            marginCharToInsert != null && trimmedPreviousLine.startsWith(marginCharToInsert) -> {
              // Copies the spaces after the previous line's margin: after "|   foo", the new line
              // gets "|" plus "   ", so text stays aligned.
              trimmedPreviousLine.substring(1).takeWhile(IsIndentChar)
            }
            else -> ""
          }

          withUpdateCaretOffset(
            InsertWhiteSpaceAfterMargin(this, caretOffset, whiteSpaceAfterMargin))

          if (caretInsideBrackets) {
            // The line after the caret, the one holding the moved closing bracket.
            val nextLineOffset = document.text.view().lineStartOffset(prevLineNumber.line + 2.line).toLong()
            // The order matters: strip the indent, put the margin and its whitespace at the line
            // start, then re-indent, which gives indent, margin, whitespace, bracket; these edits
            // lie after the caret, so its offset is not shifted.
            forceIndent(nextLineOffset, 0, null, document, settings)
            document.edit(Operation.insertAt(nextLineOffset, (marginCharToInsert?.toString() ?: "") + whiteSpaceAfterMargin,
                                             document.text.charCount))
            forceIndent(nextLineOffset, indentInEachLine, null, document, settings)
          }
        }
      }
      else {
        // `trimIndent` is used when the chain already has one, or when no margin is known and the
        // opening line holds only the quotes; otherwise the margin defaults to '|'.
        val shouldUseTrimIndent = hasTrimIndentCall || marginChar == null && lines.first().trim() == RAW_QUOTES
        val marginCharToWork: Char? = if (shouldUseTrimIndent) null else marginChar ?: '|'

        // Goes after the literal, past the caret, so it is not wrapped in the offset tracking.
        insertTrimCall(document, literal, if (shouldUseTrimIndent) null else marginCharToWork)

        val previousIndentionLengthWithoutMargin = settings.indentLength(prevLine)
        // The new line goes the settings' marginIndent deeper than the previous line, and the
        // margin follows that indent.
        val previousIndentionLength = previousIndentionLengthWithoutMargin + settings.marginIndent
        withUpdateCaretOffset(
          ForceIndentAtCaret(caretOffset, previousIndentionLength, marginCharToWork, this, settings))
        // True when exactly the closing quotes follow the caret; those quotes then move to a line
        // of their own at the previous line's indent, with no margin.
        val isInLineEnd = literal.text.let { it.subSequence((currentOffset - literalOffset).toInt(), it.length) }.toString() == RAW_QUOTES
        if (isInLineEnd) {
          insertNewLine(caretOffset.get()!!, previousIndentionLengthWithoutMargin, document, settings)
        }
        if (caretInsideBrackets) {
          // The caret's line has nothing after the caret here, so one past it is the start of the
          // bracket line, which gets the same indent and margin.
          forceIndent(caretOffset.get()!! + 1L, previousIndentionLength, marginCharToWork, document, settings)
        }
      }

      // Inserted at the caret without shifting it, so this whitespace ends up after the caret.
      document.edit(Operation.insertAt(caretOffset.get()!!, whiteSpaceAfterCaret, document.text.charCount))
      moveCarets(listOf(currentCaret.move(CaretPosition(caretOffset.get()!!))))
      if (caretInsideBrackets) {
        // Between brackets, the caret moves marginIndent spaces past the margin.
        insertBeforeCaret(" ".repeat(settings.marginIndent))
      }

      // The Enter is fully handled, so no other assist runs after this one.
      enter.stopPropagation
    }
  }
}

/**
 * Gives the caret's line an indent [indent] columns wide and the margin character, when there is one.
 */
internal class ForceIndentAtCaret(
  private val caretOffset: AtomicReference<Long?>,
  private val indent: Int,
  private val marginChar: Char?,
  private val editor: TransientEditor,
  private val settings: MultilineSettings,
) : () -> Unit {
  override fun invoke() {
    // Reads the offset only when run, so it sees the position after earlier edits; the edit lies
    // before the caret, and the wrapper shifts the caret by its growth.
    forceIndent(caretOffset.get()!!, indent, marginChar, editor.document, settings)
  }
}

/**
 * Puts the whitespace that followed the previous line's margin after the caret's margin.
 */
internal class InsertWhiteSpaceAfterMargin(
  private val editor: TransientEditor,
  private val caretOffset: AtomicReference<Long?>,
  private val whiteSpaceAfterMargin: String,
) : () -> Unit {
  override fun invoke() {
    val document = editor.document
    // Inserted at the caret, so the wrapper moves the caret past this whitespace.
    document.edit(Operation.insertAt(caretOffset.get()!!, whiteSpaceAfterMargin, document.text.charCount))
  }
}

/**
 * An indent is made of spaces and tabs.
 */
internal object IsIndentChar : (Char) -> Boolean {
  /**
   * Only spaces and tabs count; other whitespace ends an indent.
   */
  override fun invoke(c: Char): Boolean = c == ' ' || c == '\t'
}
