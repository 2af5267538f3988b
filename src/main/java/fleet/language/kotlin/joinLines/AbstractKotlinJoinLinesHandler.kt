package fleet.language.kotlin.joinLines

import andel.editor.TransientEditor
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.siblings
import fleet.frontend.editor.joinLines.JoinLinesHandler
import fleet.language.kotlin.navigator.getTypeAsIElementType
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Base of the Kotlin join-lines handlers.
 */
abstract class AbstractKotlinJoinLinesHandler : JoinLinesHandler {
  /**
   * Runs before the line break is deleted.
   */
  abstract override suspend fun TransientEditor.beforeBreaksDeletion(beforeBreakOffset: Long, afterBreakOffset: Long): Boolean
}

/**
 * Returns the nearest sibling (this node excluded) that is neither whitespace nor a comment,
 * or null once a line break is crossed.
 */
@Suppress("IdeGoodCodePractices")
fun SyntaxNode.firstMaterialSibling(forward: Boolean): SyntaxNode? {
  siblings(forward = forward,
           withSelf = false).forEach { sibling ->
    if (!KtTokens.WHITE_SPACE_OR_COMMENT_BIT_SET.contains(getTypeAsIElementType(sibling))) {
      // The first node that is neither whitespace nor a comment ends the search.
      return sibling
    }

    // Whitespace or a comment holding a line break ends the search, so only nodes on the same line
    // are returned.
    if (sibling.text.contains('\n')) {
      return@firstMaterialSibling null
    }
  }

  // Also null when there is no sibling in that direction.
  return null
}
