package fleet.language.kotlin.editor.typingAssists

import andel.editor.CaretPosition
import andel.editor.insert
import andel.editor.insertBeforeCaret
import andel.editor.moveCarets
import andel.operation.Operation
import andel.text.indentOfLine
import andel.text.line
import andel.text.textLines
import andel.text.trailingWhiteSpaceAtOffset
import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.editor.editorconfig.getFileAddress
import fleet.frontend.editor.editorconfig.getTypingSettings
import fleet.frontend.editor.typing.TypingAssistBuilder
import fleet.frontend.lang.enterHandler.performEnterPreserveIndent
import java.util.concurrent.atomic.AtomicReference

internal object KotlinEnterInMultilineStringTypingAssistsMultilineStringEnterClosure : (TypingAssistBuilder.Enter) -> Unit {

  override fun invoke(enter: TypingAssistBuilder.Enter) {
    enter.selectionFilter = enter.onlyCaret
    enter.handler { _ ->
      val text = document.text
      val offset = currentCaret.offset

      // Offset 0 has no character before the caret and an offset at the end has none after it.
      // Either would break the two-character read below, so Enter is passed on.
      if (offset == 0L || offset >= text.charCount) return@handler enter.continuePropagation
      val element = getActualAST()!!.root().leafByOffset(offset) ?: return@handler enter.continuePropagation
      if (!inMultilineString(element, offset)) return@handler enter.continuePropagation

      val textView = text.view()
      val trailingWhitespaceLength = textView.trailingWhiteSpaceAtOffset(offset.toInt())
      val whiteSpaceAfterCaret = textView.string(offset.toInt(), offset.toInt() + trailingWhitespaceLength)

      // Both ends are in range because of the offset check at the start, so the view always yields
      // exactly two characters to destructure.
      val (chr1, chr2) = text.view().string((offset - 1).toInt(), (offset + 1).toInt()).toList()
      val caretInsideBrackets = (chr1 == '(' && chr2 == ')') || (chr1 == '{' && chr2 == '}')

      if (caretInsideBrackets) {
        // move the closing bracket to its own line with the indent of the current line
        val bracketsView = text.view()
        val lineNumber = bracketsView.lineAt(offset.toInt())
        val indentSize = bracketsView.indentOfLine(lineNumber)
        val indentStartOffset = bracketsView.lineStartOffset(lineNumber)
        insert(offset, "\n" + bracketsView.string(indentStartOffset, indentStartOffset + indentSize))
      }

      performEnterPreserveIndent()

      val currentOffset = currentCaret.offset
      val leafElement = getActualAST()!!.root().leafByOffset(currentOffset) ?: return@handler enter.stopPropagation
      val literal = leafElement.findString(currentOffset) ?: return@handler enter.stopPropagation
      val hasTrimIndentCall = literal.hasTrimIndentCallInChain()
      val marginChar: Char? =
        if (hasTrimIndentCall) null
        else literal.getMarginCharFromTrimMarginCallsInChain() ?: literal.getMarginCharFromLiteral()
      val settings = MultilineSettings(document.getTypingSettings(), document.getFileAddress())

      // Every later edit goes through withUpdateCaretOffset. That adds the change in document
      // length to this offset, so it follows the caret. This assumes each edit lands at or before
      // the caret.
      val caretOffset = AtomicReference<Long?>(currentOffset)
      fun withUpdateCaretOffset(offsetUpdate: () -> Unit) {
        val charCountBeforeUpdate = document.text.charCount
        offsetUpdate()
        val charCountAfterUpdate = document.text.charCount
        caretOffset.set(caretOffset.get()!! + (charCountAfterUpdate - charCountBeforeUpdate))
      }

      val textAfterEnter = document.text
      val prevLineNumber = textAfterEnter.view().textLines(true).offsetToLineNumber(currentOffset) - 1L
      require(prevLineNumber >= 0L)
      val prevLine = getLineByNumber(prevLineNumber, document)
      val currentLine = getLineByNumber(prevLineNumber + 1L, document)
      val nextLine = when {
        textAfterEnter.lineCount.line > prevLineNumber + 2 -> getLineByNumber(prevLineNumber + 2, document)
        else -> ""
      }

      val wasSingleLine = literal.text.indexOf("\n") == literal.text.lastIndexOf("\n")
      val lines = literal.text.split("\n")
      val literalOffset = literal.startOffset

      // Two cases. Here the literal already spans several lines, so only indent and margin are
      // carried over. Exception: a literal of exactly three lines with the caret between brackets
      // is the result of splitting a one-line literal, so it is handled like a new one.
      if (!wasSingleLine && (lines.size != 3 || !caretInsideBrackets)) {
        val isPrevLineFirst = textAfterEnter.view().textLines(true).offsetToLineNumber(literalOffset) == prevLineNumber
        // On the literal's first line, the three characters of the opening quotes are dropped so
        // the indent is measured on the string content only.
        val previousLineWasFirst = if (isPrevLineFirst) lines.first().substring(3) else prevLine
        val prefixLength = previousLineWasFirst.prefixLength(KotlinEnterInMultilineStringTypingAssistsMultilineStringEnterIndentInPreviousLineClosure1x1x1)

        val trimmedPreviousLine = when {
          isPrevLineFirst -> lines.first().substring(prefixLength + 3)
          else -> prevLine.substring(prefixLength)
        }

        // Blank lines and the line holding only the closing quotes are ignored when looking for
        // margin usage.
        val linesWithoutFirstAndAfterLast = lines.subList(1, lines.size).filterNot { it.isBlank() || it.trimStart() == "\"\"\"" }

        val marginCharToInsert = when {
          // If the margin char is inferred but the previous line lacks it, it is inserted only
          // when some other content line already begins with it. Otherwise the literal is not
          // really margin-formatted.
          marginChar != null && !trimmedPreviousLine.startsWith(marginChar) && linesWithoutFirstAndAfterLast.isNotEmpty() -> {
            if (linesWithoutFirstAndAfterLast.any { it.trimStart().startsWith(marginChar) }) marginChar else null
          }
          else -> marginChar
        }

        // When the new line already starts with the margin char, no indent or margin is added, so
        // it is never doubled.
        if (marginCharToInsert == null || !currentLine.trimStart().startsWith(marginCharToInsert)) {
          val indentInEachLine = when {
            caretInsideBrackets -> settings.indentLength(nextLine)
            !isPrevLineFirst -> settings.indentLength(prevLine)
            else -> settings.indentLength(prevLine) + settings.marginIndent
          }

          withUpdateCaretOffset(
            KotlinEnterInMultilineStringTypingAssistsMultilineStringEnterClosure1x1x2(caretOffset, indentInEachLine, marginCharToInsert, this, settings))

          val whiteSpaceAfterMargin = when {
            marginCharToInsert != null && trimmedPreviousLine.startsWith(marginCharToInsert) -> {
              trimmedPreviousLine.substring(1).takeWhile { it == ' ' || it == '\t' }
            }
            else -> ""
          }

          withUpdateCaretOffset(
            KotlinEnterInMultilineStringTypingAssistsMultilineStringEnterClosure1x1x3(this, caretOffset, whiteSpaceAfterMargin))

          // Between brackets the closing bracket sits two lines below. That line is cleared to
          // column 0, gets the margin and its trailing spaces, then is re-indented to match the
          // other lines.
          if (caretInsideBrackets) {
            val nextLineOffset = document.text.view().lineStartOffset(prevLineNumber.line + 2.line).toLong()
            forceIndent(nextLineOffset, 0, null, document, settings)
            document.edit(Operation.insertAt(nextLineOffset, (marginCharToInsert?.toString() ?: "") + whiteSpaceAfterMargin,
                                             document.text.charCount))
            forceIndent(nextLineOffset, indentInEachLine, null, document, settings)
          }
        }
      }
      else {
        // trimIndent is chosen when it is already called. It is also chosen when there is no
        // margin char and the opening quotes stand alone on their line. Otherwise trimMargin is
        // used, with '|' as the default.
        val shouldUseTrimIndent = hasTrimIndentCall || marginChar == null && lines.first().trim() == "\"\"\""
        val marginCharToWork: Char? = if (shouldUseTrimIndent) null else marginChar ?: '|'

        insertTrimCall(document, literal, if (shouldUseTrimIndent) null else marginCharToWork)

        val previousIndentionLengthWithoutMargin = settings.indentLength(prevLine)
        val previousIndentionLength = previousIndentionLengthWithoutMargin + settings.marginIndent
        withUpdateCaretOffset(
          KotlinEnterInMultilineStringTypingAssistsMultilineStringEnterClosure1x1x1(caretOffset, previousIndentionLength, marginCharToWork, this, settings))
        // If only the closing quotes follow the caret, they are moved to their own line with the
        // outer indent.
        val isInLineEnd = literal.text.let { it.subSequence((currentOffset - literalOffset).toInt(), it.length) }.toString() == "\"\"\""
        if (isInLineEnd) {
          insertNewLine(caretOffset.get()!!, previousIndentionLengthWithoutMargin, document, settings)
        }
        if (caretInsideBrackets) {
          forceIndent(caretOffset.get()!! + 1L, previousIndentionLength, marginCharToWork, document, settings)
        }
      }

      // Whitespace that followed the caret before Enter is restored after the new indent, so it is
      // not lost.
      document.edit(Operation.insertAt(caretOffset.get()!!, whiteSpaceAfterCaret, document.text.charCount))
      moveCarets(listOf(currentCaret.move(CaretPosition(caretOffset.get()!!))))
      if (caretInsideBrackets) {
        // The caret lands one marginIndent deeper than the closing bracket, inside the block.
        insertBeforeCaret(" ".repeat(settings.marginIndent))
      }

      enter.stopPropagation
    }
  }
}
