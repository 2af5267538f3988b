package fleet.language.kotlin.editor.typingAssists

import andel.editor.MutableDocument
import andel.operation.Operation
import andel.text.leadingWhitespace
import andel.text.line
import andel.text.textLine
import andel.text.textLineAtOffset
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

private const val RAW_QUOTES = "\"\"\""

/**
 * Whether [offset], at [element], lies inside a raw (triple-quoted) string: after its opening quotes and not past
 * its closing ones. A string in a template entry of a raw string is code, not the raw string.
 */
internal fun inMultilineString(element: SyntaxNode, offset: Long): Boolean {
  val literal = element.findString(offset) ?: return false
  val closing = literal.lastChild()?.takeIf { it.type == KtTokens.CLOSING_QUOTE }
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

internal fun SyntaxNode.hasTrimIndentCallInChain(): Boolean = callsInChain().any { it.calleeName() == "trimIndent" }

/**
 * The margin character of a `trimMargin` call on the literal: its one-character string argument, or `|` without one.
 */
internal fun SyntaxNode.getMarginCharFromTrimMarginCallsInChain(): Char? =
  callsInChain().firstOrNull { it.calleeName() == "trimMargin" }?.let { call ->
    val argument = call.findFirstChild(KtNodeTypes.VALUE_ARGUMENT_LIST)?.text?.toString().orEmpty().trim('(', ')', ' ', '"')
    argument.singleOrNull() ?: '|'
  }

/**
 * The margin character of the literal: the one character other than a letter or digit that its lines (the first
 * after its quotes) begin with, when no line begins with another such character.
 */
internal fun SyntaxNode.getMarginCharFromLiteral(): Char? =
  text.removePrefix(RAW_QUOTES).lines().map { it.trimStart() }.filter { it.isNotEmpty() && !it.startsWith(RAW_QUOTES) }
    .map { it.first() }.filterNot { it.isLetterOrDigit() }.distinct().singleOrNull()

internal fun String.prefixLength(predicate: (Char) -> Boolean): Int = takeWhile(predicate).length

internal fun getLineByNumber(lineNumber: Long, document: MutableDocument): String =
  document.text.view().textLine(lineNumber.line).asCharSequence().toString()

/**
 * Gives the line holding [offset] an indent [indent] columns wide, followed by [marginChar] when there is one.
 */
internal fun forceIndent(offset: Long, indent: Int, marginChar: Char?, document: MutableDocument, settings: MultilineSettings) {
  val line = document.text.view().textLineAtOffset(offset.toInt())
  document.edit(Operation.replaceAt(line.range.start, line.leadingWhitespace(),
                                    settings.getSmartSpaces(indent) + (marginChar?.toString() ?: ""), document.text.charCount))
}

/**
 * Calls `trimIndent()` on the literal, or `trimMargin()` when there is a [marginChar] (naming it when it is not `|`),
 * unless the literal already has such a call.
 */
internal fun insertTrimCall(document: MutableDocument, literal: SyntaxNode, marginChar: Char?) {
  if (literal.hasTrimIndentCallInChain() || literal.getMarginCharFromTrimMarginCallsInChain() != null) return
  val call = when (marginChar) {
    null -> ".trimIndent()"
    '|' -> ".trimMargin()"
    else -> ".trimMargin(\"$marginChar\")"
  }
  document.edit(Operation.insertAt(literal.endOffset, call, document.text.charCount))
}

/**
 * Breaks the line at [offset]; the new line starts with an indent [indentLength] columns wide.
 */
internal fun insertNewLine(offset: Long, indentLength: Int, document: MutableDocument, settings: MultilineSettings) {
  document.edit(Operation.insertAt(offset, "\n" + settings.getSmartSpaces(indentLength), document.text.charCount))
}
