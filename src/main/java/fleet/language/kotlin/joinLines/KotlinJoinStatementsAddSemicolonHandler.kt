/*
 * Joins two consecutive statements of a Kotlin block onto one line by inserting a semicolon after
 * the first one. The whitespace between them must contain at most one newline, and it is replaced
 * by a single space. The join happens only when the break is a whitespace leaf directly inside a
 * BLOCK and both neighbouring nodes are statements. Otherwise it returns false and leaves the
 * document unchanged.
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

object KotlinJoinStatementsAddSemicolonHandler : AbstractKotlinJoinLinesHandler() {
  override suspend fun TransientEditor.beforeBreaksDeletion(beforeBreakOffset: Long, afterBreakOffset: Long): Boolean {
    val root = getActualAST()?.root() ?: return false

    val linebreak = root.leafByOffset(beforeBreakOffset)?.takeIf { it.type == KtTokens.WHITE_SPACE } ?: return false
    val parent = linebreak.parent() ?: return false
    val before = linebreak.firstMaterialSibling(forward = false) ?: return false
    val after = linebreak.firstMaterialSibling(forward = true) ?: return false

    if (getTypeAsIElementType(parent) != KtNodeTypes.BLOCK) return false

    val whiteSpaceText = linebreak.text
    val newLineCount = whiteSpaceText.count { it == '\n' }
    // A blank line between the statements prevents the join.
    if (newLineCount > 1) return false

    if (!before.isStatement()) return false
    if (!after.isStatement()) return false

    val docLength = document.text.charCount
    // The deletion and insertion offsets both refer to the text before the edit. The semicolon
    // offset (end of the first statement) is never after the break.
    val lineJoinOperation = Operation.replaceAt(beforeBreakOffset, whiteSpaceText.toString(), " ", docLength)
    // For example, "a()\n    b()" with the break at 3 becomes "a(); b()", and the caret lands at
    // 5, just before "b".
    val completion = Operation.insertAt(before.endOffset, ";", docLength)
    val operation = lineJoinOperation + completion
    document.edit(operation)
    // The caret goes past the inserted space; the semicolon lands at the end of the first statement,
    // before the space, so it shifts the space by one.
    moveCarets(listOf(currentCaret.move(CaretPosition(beforeBreakOffset + 2))))
    return true
  }
}

/**
 * A node counts as a statement when its direct parent node has the BLOCK type.
 */
@Suppress("IdeGoodCodePractices")
private fun SyntaxNode.isStatement() = parent()?.type == KtNodeTypes.BLOCK
