/*
 * Computes the indentation for a line in Kotlin source at a given offset. `indent` either hands
 * the whole decision to the superclass or tries four Kotlin-specific handlers in a fixed order,
 * and the first non-null `Indent` wins. Each handler finds the syntax leaf at the offset, checks
 * its surrounding tree shape, and returns null when the shape does not match. When every handler
 * returns null, the superclass decides; it can use the `KotlinLineIndentProvider` built by
 * `createIndenter`.
 */
package fleet.language.kotlin

import andel.text.Text
import andel.text.dropLeadingWhitespace
import andel.text.leadingWhitespace
import andel.text.line
import andel.text.textLine
import andel.text.textLineAtOffset
import andel.text.textLines
import fleet.api.FileAddress
import fleet.ast.textRange
import fleet.com.intellij.psi.ITokenSequence
import fleet.com.intellij.psi.impl.source.codeStyle.lineIndent.JavaLikeLangLineIndentProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.siblings
import fleet.editorconfig.model.Ec4jPath
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.frontend.editor.editorconfig.indentSize
import fleet.frontend.editor.editorconfig.toEc4jPath
import fleet.frontend.lang.Indent
import fleet.frontend.lang.IndentingContext
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.indent.makeIndent
import fleet.lang.intellij.frontend.IntellijIndenter
import fleet.lang.intellij.frontend.toIndentOptions
import fleet.language.kotlin.navigator.getTypeAsIElementType
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.idea.formatter.lineIndent.KotlinLineIndentProvider
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import fleet.util.takeWhileInclusive

class KotlinIndenter: IntellijIndenter() {
  override fun indent(offset: Long, root: SyntaxNode, context: IndentingContext, mode: IndentingMode): Indent? {
    val text = context.text
    val path = context.path
    val typingSettings = context.settings
    // When `insertPrevLineIndent` reports true, none of the Kotlin-specific handlers below run and
    // the superclass alone produces the result.
    if (insertPrevLineIndent(offset, root, text, typingSettings)) {
      return super.indent(offset, root, context, mode)
    }

    val editorConfig = typingSettings.editorConfigs
    // Order matters: each handler is consulted only if all earlier ones returned null, so a
    // position matching several shapes gets the earliest handler's answer.
    return tryHandleAsInlineLambdaFunctionBody(offset, root, text, path, editorConfig)
           ?: tryHandleAsInsideEnumClass(offset, root, text)
           ?: tryHandleAsBeforeArrowInWhen(offset, root, text, path, editorConfig)
           ?: tryHandleRawString(offset, root, text)
           ?: super.indent(offset, root, context, mode)
  }

  override fun createIndenter(text: CharSequence,
                              tokens: ITokenSequence,
                              path: FileAddress?,
                              typingSettings: TypingSettings): JavaLikeLangLineIndentProvider {
    // The path is converted with "kt" as the extension argument so that Kotlin-specific
    // editorconfig entries feed the line indent settings passed to the provider.
    val ec4jPath: Ec4jPath = path.toEc4jPath("kt")
    return KotlinLineIndentProvider(text, tokens, typingSettings.toIndentOptions(path), typingSettings.editorConfigs.toKotlinLineIndentSettings(ec4jPath))
  }

  private fun tryHandleAsInsideEnumClass(offset: Long, root: SyntaxNode, text: Text): Indent? {
    // add indentation in cases like `enum class E {`
    // or like
    //  enum class E {
    //     |
    //     Val1,
    //     Val2;
    //  }
    val child = leafByOffset(root, offset)
    // Applies only when the leaf at the offset sits directly in a class body, for example
    // whitespace between `{` and the first entry.
    if (child != null && child.parent()?.type == KtNodeTypes.CLASS_BODY) {
      // The nearest node on each side is found by skipping whitespace and comments, so a comment
      // between `{` and the entries does not block the match.
      val leftSibling = child.siblings(false, true)
        .dropWhile { it.type == KtTokens.WHITE_SPACE || getTypeAsIElementType(it) in KtTokens.COMMENTS }
        .firstOrNull()
      val rightSibling = child.siblings(true, true)
        .dropWhile { it.type == KtTokens.WHITE_SPACE || getTypeAsIElementType(it) in KtTokens.COMMENTS }
        .firstOrNull()
      // Matches only right after `{` with an enum entry next, and reuses the leading whitespace of
      // the entry's line. If `Val1` is preceded by four spaces, the result is four spaces.
      if (leftSibling?.type == KtTokens.LBRACE && rightSibling != null && rightSibling.type == KtNodeTypes.ENUM_ENTRY) {
        val lineWithRightSibling = text.view().textLines().offsetToLineNumber(rightSibling.startOffset)
        val indent = text.view().textLine(lineWithRightSibling.line).leadingWhitespace()
        return Indent(indent)
      }
    }
    return null
  }

  private fun tryHandleAsInlineLambdaFunctionBody(offset: Long,
                                                  root: SyntaxNode,
                                                  text: Text,
                                                  path: FileAddress,
                                                  editorConfig: EditorConfigs): Indent? {
    // handles a lambda passed as the body of a function whose parameter or argument list
    // spans several lines and ends on the line of the call:
    //    fun f(
    //      a: Int,
    //    ) = call(
    //      a,
    //    ) {
    //      |
    //    }
    // here the body is indented one level relative to the function, not to the lambda

    val child = leafByOffset(root, offset)
    // This is the ancestor chain expected bottom-up from the leaf: lambda literal, lambda
    // expression, lambda argument, call, then the function declaration.
    val expectedParentStructureTypes = listOf(KtNodeTypes.FUNCTION_LITERAL,
                                              KtNodeTypes.LAMBDA_EXPRESSION,
                                              KtNodeTypes.LAMBDA_ARGUMENT,
                                              KtNodeTypes.CALL_EXPRESSION,
                                              KtNodeTypes.FUN)
    // Ancestors are walked upward from the leaf's parent, and a leading BLOCK (the lambda body) is
    // skipped. The remaining ancestors are paired by position with the expected types, and the
    // walk stops at the first mismatch or right after FUN. A full match gives five nodes, ending
    // with FUN.
    val tokensBottomUpIgnoreChild = generateSequence(child?.parent()) { it.parent() }
      .withIndex()
      .dropWhile { it.index == 0 && it.value.type == KtNodeTypes.BLOCK }
      .zip(expectedParentStructureTypes.asSequence()) { valueWithIndex, value ->
        // the node itself if its type matches the expected one, otherwise null
        valueWithIndex.value.takeIf { getTypeAsIElementType(it) == value }
      }
      .takeWhile { it != null }
      .map { it!! }
      .takeWhileInclusive { it.type != KtNodeTypes.FUN }
      .toList()
    // FUN is the fifth expected type, so it can only end the list when every earlier ancestor
    // matched. The element before it is therefore the call expression.
    if (tokensBottomUpIgnoreChild.size >= 2 && tokensBottomUpIgnoreChild.last().type == KtNodeTypes.FUN) {
      val funDeclaration = tokensBottomUpIgnoreChild[tokensBottomUpIgnoreChild.size - 1]
      val callExpression = tokensBottomUpIgnoreChild[tokensBottomUpIgnoreChild.size - 2]

      val valueParamList = funDeclaration.findFirstChild(KtNodeTypes.VALUE_PARAMETER_LIST)
      val valueArgList = callExpression.findFirstChild(KtNodeTypes.VALUE_ARGUMENT_LIST)
      val lines = text.view().textLines()
      val callExpressionLine = lines.offsetToLineNumber(callExpression.startOffset)
      // Requires that either the function's parameter list or the call's argument list spans
      // several lines and ends on the line where the call starts, as with `) = call(` in the
      // example above.
      val paramListOrArgListMultiline = valueParamList.isMultiLineWithEndLineAt(text, callExpressionLine) ||
                                        valueArgList.isMultiLineWithEndLineAt(text, callExpressionLine)
      if (!paramListOrArgListMultiline)
        return null
      // `child` is non-null here because a null leaf would have produced an empty ancestor list.
      // This finds the next non-whitespace node after the offset.
      val firstNotWhiteSpaceSibling = child!!.siblings(true, false)
        .dropWhile { it.type == KtTokens.WHITE_SPACE }.firstOrNull()
      // True when the offset sits just before a `}` on the same line, meaning the line being
      // indented holds the closing brace.
      val relatesToRBraceOnSameLineAsInitialOffset = firstNotWhiteSpaceSibling?.let {
        it.type == KtTokens.RBRACE && lines.offsetToLineNumber(it.startOffset) == lines.offsetToLineNumber(offset)
      } ?: false
      return if (relatesToRBraceOnSameLineAsInitialOffset) {
        // closing brace: same indentation as the function
        Indent.copyIndentOfNode(editorConfig, path, funDeclaration, text)
      } else {
        // body: one indent level deeper than the function
        Indent.createIndent(editorConfig, path, funDeclaration, text, editorConfig.indentSize(path))
      }
    }
    return null
  }

  private fun tryHandleAsBeforeArrowInWhen(offset: Long,
                                           root: SyntaxNode,
                                           text: Text,
                                           path: FileAddress,
                                           editorConfig: EditorConfigs): Indent? {
    val child = leafByOffset(root, offset)
    val parent = child?.parent()
    if (child == null || parent == null) {
      return null
    }
    // Applies only when the leaf at the offset is the `->` of a `when` entry.
    if (child.type != KtTokens.ARROW || parent.type != KtNodeTypes.WHEN_ENTRY) {
      return null
    }
    val parentLine = text.view().textLineAtOffset(parent.startOffset.toInt())
    val supposedlyChildLine = parentLine.next()
    // The arrow must lie entirely on the line right after the one where the entry starts; any
    // other layout is left to other handlers.
    if (supposedlyChildLine == null || !supposedlyChildLine.range.contains(child.textRange)) {
      return null
    }

    // ensure only whitespace precedes '->' on that line
    val textOnSupposedlyLine = (supposedlyChildLine.dropLeadingWhitespace().asCharSequence()) // without whitespaces
    // With leading whitespace removed, the line must begin with the arrow, so the arrow is the
    // first token on its line.
    if (!textOnSupposedlyLine.startsWith(child.text)) {
      return null
    }

    // copy not indentation of -> but of the when entry's line
    val parentIndent = parentLine.leadingWhitespace()
    // If the setting is off, the arrow lines up with the entry's line. If it is on, one indent
    // unit is added; for example, a four-space entry with an indent size of 4 gives eight spaces.
    return if (!editorConfig.indentBeforeArrow(path)) {
      Indent(parentIndent)
    }
    else {
      val singleIndent = makeIndent(editorConfig, path)
      Indent(parentIndent + singleIndent)
    }
  }

  private fun tryHandleRawString(offset: Long, root: SyntaxNode, text: Text): Indent? {
    // Finds the nearest enclosing string template or `${...}` entry, whichever comes first going
    // up.
    val rawString = leafByOffset(root, offset)?.ancestors(false)
                      ?.firstOrNull {
                        getTypeAsIElementType(it) == KtNodeTypes.STRING_TEMPLATE ||
                        getTypeAsIElementType(it) == KtNodeTypes.LONG_STRING_TEMPLATE_ENTRY
                      }

    // A nearest `${...}` entry also yields null, so code inside an interpolation gets the default
    // indentation.
    if (rawString == null || getTypeAsIElementType(rawString) != KtNodeTypes.STRING_TEMPLATE) {
      // no processing needed
      return null
    }
    // inside a multiline string literal, e.g.
    // a = "a" + """
    //             | 1
    //             | 2 ${var1}
    //         """.trimIndent()
    // keep the indentation of the line at the offset instead of the one from the line indent provider

    val view = text.view()
    val stringStartingLine = view.textLineAtOffset(rawString.startOffset.toInt())
    val stringOffsetLine = view.textLineAtOffset(offset.toInt())

    // The string's first line gets the default indent because its whitespace lies outside the
    // literal.
    if (stringStartingLine.lineNumber == stringOffsetLine.lineNumber) {
      // on the string's first line: fall back to the default indent
      return null
    }

    // Keeping the line's existing leading whitespace means re-indenting never alters the contents
    // of a multiline literal.
    val indent = stringOffsetLine.leadingWhitespace()
    return Indent(indent)
  }

  private fun SyntaxNode?.isMultiLineWithEndLineAt(text: Text, expectedEndLine: Long): Boolean {
    if (this == null) {
      return false
    }
    else {
      val endLine = text.view().textLineAtOffset(endOffset.toInt()).lineNumber
      return endLine == expectedEndLine && endLine != text.view().textLineAtOffset(startOffset.toInt()).lineNumber
    }
  }
}
