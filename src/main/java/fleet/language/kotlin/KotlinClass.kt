/*
 * Sets indents inside a Kotlin class node and tags the class as a declaration for indent guides. A
 * child that reaches the class's first direct colon gets continuation indent from the parent's
 * line start. Other children, and classes with no colon, take the default indent.
 */
package fleet.language.kotlin

import andel.text.Text

import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.continuationIndentSize
import fleet.frontend.lang.Indent
import fleet.frontend.lang.NodeIndentAspect
import fleet.frontend.lang.NodeIndentGuideAspect
import fleet.frontend.lang.NodeIndentGuideType
import fleet.frontend.lang.indent.DefaultNodeIndent
import fleet.org.jetbrains.kotlin.lexer.KtTokens

class KotlinClass : NodeIndentAspect, NodeIndentGuideAspect {
  override fun indentForChild(
    parent: SyntaxNode,
    child: SyntaxNode?,
    lineStart: Long,
    text: Text,
    path: FileAddress?,
    editorConfig: EditorConfigs
  ): Indent {
    val colon = parent.findFirstChild(KtTokens.COLON)
    // The colon itself counts, since its end lies past its start; with the colon at offset 20, a
    // child ending at 25 continues and one ending at 15 does not.
    return if (child != null && colon != null && child.endOffset >= colon.startOffset) {
      Indent.createIndentRelativeLineStart(
        editorConfig,
        path,
        parent,
        text,
        continuationIndentSize(editorConfig, path)
      )
    } else DefaultNodeIndent.indentForChild(
      parent, child, lineStart, text, path, editorConfig
    )
  }

  override fun getType(): NodeIndentGuideType = NodeIndentGuideType.Declaration
}
