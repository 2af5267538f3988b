/*
 * Joins two lines inside a Kotlin call's argument list or a declaration's parameter list. It finds
 * the whitespace leaf at the break and its nearest non-whitespace siblings, then deletes the
 * whitespace in one document edit. Depending on those neighbours, it also puts back a single space
 * or drops a trailing comma. It returns true only when it has edited the document and moved the
 * caret, and false in every other case.
 */
package fleet.language.kotlin.joinLines

import andel.editor.CaretPosition
import andel.editor.TransientEditor
import andel.editor.moveCarets
import andel.operation.Operation
import andel.operation.plus
import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.language.kotlin.navigator.getTypeAsIElementType
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

object KotlinJoinParametersHandler : AbstractKotlinJoinLinesHandler() {
  override suspend fun TransientEditor.beforeBreaksDeletion(beforeBreakOffset: Long, afterBreakOffset: Long): Boolean {
    val root = getActualAST()?.root() ?: return false
    // Only a whitespace leaf starting the break qualifies; any other token there means no join
    // happens here.
    val linebreak = root.leafByOffset(beforeBreakOffset)?.takeIf { it.type == KtTokens.WHITE_SPACE }
    if (linebreak != null) {
      val parent = linebreak.parent() ?: return false
      val before = linebreak.previousNonWsSibling() ?: return false
      val after = linebreak.nextNonWsSibling() ?: return false

      if (getTypeAsIElementType(parent) == KtNodeTypes.VALUE_ARGUMENT_LIST || getTypeAsIElementType(parent) == KtNodeTypes.VALUE_PARAMETER_LIST) {
        val whiteSpaceText = linebreak.text
        var newCaretPosition = beforeBreakOffset.toLong()
        // A gap holding a blank line (two or more newlines) is left untouched and the method
        // returns false.
        if (whiteSpaceText.count { it == '\n' } <= 1) {
          val docLength = document.text.charCount
          val removeRangeOperation = Operation.deleteAt(beforeBreakOffset, whiteSpaceText.toString(), docLength)
          val addSpaceOperation = when {
            // Comma followed by another parameter or argument: after deletion a single space is
            // inserted, so "a,\n    b" becomes "a, b".
            before.type == KtTokens.COMMA && (after.type == KtNodeTypes.VALUE_PARAMETER || after.type == KtNodeTypes.VALUE_ARGUMENT) ->
              Operation.insertAt(beforeBreakOffset, " ", docLength)
            // Comma followed directly by ")": the trailing comma is removed as well, so "f(a,\n)"
            // becomes "f(a)". The comma sits before the break, so the caret moves back one.
            before.type == KtTokens.COMMA && (after.type == KtTokens.RPAR) ->
              Operation.deleteAt(before.startOffset, ",", docLength).also { newCaretPosition -= 1 }
            else -> null
          }
          val combinedOperation = if (addSpaceOperation != null) {
            removeRangeOperation + addSpaceOperation
          }
          else {
            removeRangeOperation
          }
          document.edit(combinedOperation)
          // The caret lands where the break was: between the comma and the next item, or right
          // before ")" when a comma was dropped.
          moveCarets(listOf(currentCaret.move(CaretPosition(newCaretPosition))))
          return true
        }
      }
    }
    return false
  }
}

@Suppress("IdeGoodCodePractices")
internal fun SyntaxNode.previousNonWsSibling(): SyntaxNode? {
  return firstMaterialSibling(forward = false)
}

@Suppress("IdeGoodCodePractices")
internal fun SyntaxNode.nextNonWsSibling(): SyntaxNode? {
  return firstMaterialSibling(forward = true)
}
