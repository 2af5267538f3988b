/*
 * Registers a Kotlin Enter assist that runs only with a single caret and with brace auto-closing
 * on. It decides whether the caret follows an unmatched `{` and, if so, lets the shared
 * unmatched-brace handler insert the newline through the document's indenter.
 * getKotlinRBraceOffset tells that handler where the closing brace goes, after the first lambda
 * statement or first when condition. isDeclarationInitializer limits the when case to declaration
 * initializers.
 */
package fleet.language.kotlin.editor.typingAssists

import andel.editor.MutableDocument
import andel.editor.TransientEditor
import fleet.ast.AST
import fleet.ast.getActualAST
import fleet.com.intellij.psi.TokenType.WHITE_SPACE
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.length
import fleet.com.jetbrains.lang.syntax.sequenceLeft
import fleet.com.jetbrains.lang.syntax.sequenceRight
import fleet.frontend.editor.editorconfig.CommonTypingSettingsKeys
import fleet.frontend.editor.editorconfig.CommonTypingSettingsValues
import fleet.frontend.editor.typing.TypingAssistsBuilder
import fleet.frontend.lang.BraceNodeAspect
import fleet.frontend.lang.enterHandler.EnterAfterUnmatchedBraceHandler
import fleet.frontend.lang.enterHandler.handleEnterAfterUnmatchedBrace
import fleet.frontend.lang.enterHandler.performEnterWithIndenter
import fleet.frontend.lang.indent.getIndenter
import fleet.language.kotlin.LBrace
import fleet.language.kotlin.RBrace
import fleet.org.jetbrains.kotlin.KtNodeTypes.BLOCK
import fleet.org.jetbrains.kotlin.KtNodeTypes.DESTRUCTURING_DECLARATION
import fleet.org.jetbrains.kotlin.KtNodeTypes.FUN
import fleet.org.jetbrains.kotlin.KtNodeTypes.FUNCTION_LITERAL
import fleet.org.jetbrains.kotlin.KtNodeTypes.PROPERTY
import fleet.org.jetbrains.kotlin.KtNodeTypes.PROPERTY_ACCESSOR
import fleet.org.jetbrains.kotlin.KtNodeTypes.WHEN
import fleet.org.jetbrains.kotlin.KtNodeTypes.WHEN_CONDITION_EXPRESSION
import fleet.org.jetbrains.kotlin.KtNodeTypes.WHEN_ENTRY
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Passed to each handleEnterAfterUnmatchedBrace call below as the brace pair to match.
 */
val braces: Collection<BraceNodeAspect> = listOf(LBrace, RBrace)

fun TypingAssistsBuilder.kotlinEnterAfterUnmatchedBrace() {
  enter("kotlin-enter-after-unmatched-brace") {
    selectionFilter = onlyCaret
    // Matches `yes` or an unset setting, so an absent autoCloseBrace acts as enabled.
    condition(equals(CommonTypingSettingsKeys.autoCloseBrace, CommonTypingSettingsValues.yes or null))
    handler { _ ->
      val ast = getActualAST()!!
      // Indentation happens only after processEnterKey succeeds; otherwise the event goes on to
      // later assists so ordinary Enter still works.
      if (processEnterKey(this, ast)) {
        val indenter = getIndenter(document)
        performEnterWithIndenter(this, indenter)
        stopPropagation
      } else continuePropagation
    }
  }
}

// Tries the unmatched-brace handling at the caret, then after a non-whitespace leaf, then after a preceding `{`.
private suspend fun processEnterKey(editor: TransientEditor, ast: AST<*>): Boolean {
  // At the document start the handler is tried before the leaf lookup at offset - 1.
  if (editor.currentCaret.offset == 0L) {
    if (handleEnterAfterUnmatchedBrace(editor, ast, editor.currentCaret.offset, braces, ::getKotlinRBraceOffset)) {
      return true
    }
  }
  val element = leafByOffset(ast.root(), editor.currentCaret.offset - 1) ?: return false
  // When the caret follows whitespace, the handler is reached only through the `{` check below.
  if (element.type != WHITE_SPACE) {
    if (handleEnterAfterUnmatchedBrace(editor, ast, editor.currentCaret.offset, braces, ::getKotlinRBraceOffset)) {
      return true
    }
  }
  // Skips empty and whitespace leaves, so `{   <caret>` still counts as after a brace.
  val prevElement = element.sequenceLeft(true)
                      .firstOrNull { it.length > 0 && it.type != WHITE_SPACE } ?: return false
  if (prevElement.type != KtTokens.LBRACE) return false
  return handleEnterAfterUnmatchedBrace(editor, ast, editor.currentCaret.offset, braces,
                                        ::getKotlinRBraceOffset)
}

private fun getKotlinRBraceOffset(offset: Long, ast: AST<*>, document: MutableDocument): Long {
  // This is the leaf ending at the caret, normally the `{`; its parent's type picks the placement
  // below.
  val element = leafByOffset(ast.root(), offset - 1)
  val nextLeaf = element?.nextSibling()
  if (nextLeaf != null && nextLeaf.type == WHITE_SPACE && nextLeaf.text.contains('\n')) {
    // a line break already follows the leaf, so the default offset is used
    return EnterAfterUnmatchedBraceHandler.calcRBraceOffset(offset, ast, document)
  }
  return element?.parent()?.let { parent ->
    when (parent.type) {
      FUNCTION_LITERAL -> {
        // Example: `run {<caret>foo()` gives the end of the first child of the lambda's BLOCK,
        // just after `foo()`; null falls back to calcRBraceOffset.
        parent.findFirstChild(BLOCK)?.firstChild()?.endOffset
      }
      WHEN -> {
        // Allow moving expressions:
        //   val x = when { <cur>foo() ... }
        // but not
        //   while (true) when { <cur>foo() ... }
        if (parent.isDeclarationInitializer()) {
          // Example: `val x = when {<caret>a -> 1` gives the end of `a`; any other first child of
          // the entry gives null and the default offset.
          @Suppress("SpellCheckingInspection")
          parent.findFirstChild(WHEN_ENTRY)?.firstChild()?.takeIf { it.type == WHEN_CONDITION_EXPRESSION }?.endOffset
        }
        else null
      }
      else -> null
    }
  } ?: EnterAfterUnmatchedBraceHandler.calcRBraceOffset(offset, ast, document)
}

/**
 * Any missing parent, any missing `=` or any other parent type makes this false.
 */
private fun SyntaxNode.isDeclarationInitializer() = this.parent()?.let { parent ->
  if (parent.type in listOf(DESTRUCTURING_DECLARATION, FUN, PROPERTY, PROPERTY_ACCESSOR)) {
    // True when the first non-whitespace node after `=` lies within this node's start and end
    // offsets.
    parent.findFirstChild(KtTokens.EQ)?.sequenceRight(true)?.first { it.type != WHITE_SPACE }?.let { initializer ->
      this.startOffset <= initializer.startOffset && initializer.endOffset <= this.endOffset
    }
  }
  else null
} ?: false
