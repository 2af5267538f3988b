/*
 * Registers two typing assists on the builder; reading each extension property adds its assist.
 * Typing "." after whitespace that holds a newline inserts the dot and re-indents that line.
 * Typing "(" in a property accessor that starts on its own line auto-closes the brace and
 * re-indents. If any check fails, a handler returns continuePropagation so normal typing goes
 * ahead.
 */
package fleet.language.kotlin.editor

import andel.editor.insertBeforeCaret
import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.editor.typing.TypingAssistsBuilder
import fleet.frontend.lang.indent.indentLinesInRange
import fleet.frontend.lang.typingAssist.tryHandleAutoCloseBrace
import fleet.language.kotlin.navigator.getTypeAsIElementType
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

val TypingAssistsBuilder.kotlinAutoIndentAfterTypingDot : Unit get() {
  char("kotlin-auto-indent-dot") {
    selectionFilter = onlyCaret
    inputFilter = "."
    handler { input ->
      val root = getActualAST()!!.root()
      val leaf = root.leafByOffset(currentCaret.offset)
      val elementType = leaf?.getTypeAsIElementType()

      if (KtTokens.COMMENTS.contains(elementType)) {
        return@handler continuePropagation
      }

      val prevNode = when {
        // When the caret sits inside whitespace, that whitespace leaf is itself the node to check.
        leaf?.getTypeAsIElementType() == KtTokens.WHITE_SPACE -> leaf
        else -> {
          val prevSibling = leaf?.prevSibling() ?: return@handler continuePropagation
          // When the previous sibling is `?` (as when typing `?.`), the whitespace is looked for
          // before the parent of `?` rather than before `?` itself.
          if (prevSibling.getTypeAsIElementType() == KtTokens.QUEST) prevSibling.parent()?.prevSibling() else prevSibling
        }
      }?.takeIf { it.getTypeAsIElementType() == KtTokens.WHITE_SPACE } ?: return@handler continuePropagation

      // The dot should be in a new line in order to indent the next action!
      if (!prevNode.text.contains('\n')) {
        return@handler continuePropagation
      }

      // The dot is inserted first so the line being re-indented already holds it. Returning
      // stopPropagation then keeps the dot from being typed a second time.
      insertBeforeCaret(input.input)
      indentLinesInRange(currentCaret.offset, currentCaret.offset)

      stopPropagation
    }
  }
  return Unit
}

val TypingAssistsBuilder.autoIndentProperty: Unit get() {
  char("kotlin-auto-indent-brace") {
    selectionFilter = onlyCaret
    inputFilter = "("
    handler { input ->
      val root = getActualAST()!!.root()
      // At the very end of the text no leaf may sit at the caret offset, so the leaf just before
      // it is tried.
      val leaf = root.leafByOffset(currentCaret.offset) ?: root.leafByOffset(currentCaret.offset - 1)
      val elementType = leaf?.getTypeAsIElementType()

      if (KtTokens.COMMENTS.contains(elementType)) {
        return@handler continuePropagation
      }

      val parent = leaf?.parent()
      if (parent?.type != KtNodeTypes.PROPERTY_ACCESSOR) {
        return@handler continuePropagation
      }

      val prevSiblingNode = parent?.prevSibling()
      if (prevSiblingNode == null || prevSiblingNode.getTypeAsIElementType() != KtTokens.WHITE_SPACE) {
        return@handler continuePropagation
      }

      // The accessor should start on a new line in order to be re-indented
      if (!prevSiblingNode.text.contains('\n')) {
        return@handler continuePropagation
      }

      tryHandleAutoCloseBrace(input.input, suffix = "")
      indentLinesInRange(currentCaret.offset, currentCaret.offset)

      stopPropagation
    }
  }

  return Unit
}
