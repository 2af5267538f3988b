// Stand-in for the host's indentation model (fleet.frontend.lang): an indent, the indenter a language
// registers, and what it is told about the line.
package fleet.frontend.lang

import andel.text.Text
import andel.text.leadingWhitespace
import andel.text.textLineAtOffset
import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.frontend.editor.editorconfig.tabWidth
import fleet.frontend.lang.indent.makeIndent

class Indent(val indent: String) {
  override fun toString(): String = indent

  companion object {
    /** The column of [node]'s start, plus [size]. */
    fun createIndent(editorConfig: EditorConfigs, path: FileAddress?, node: SyntaxNode?, text: Text, size: Int = 0): Indent {
      val column = node?.let {
        val line = text.view().textLineAtOffset(it.startOffset.toInt())
        width(editorConfig, path, text.toString().substring(line.range.start.toInt(), it.startOffset.toInt()))
      } ?: 0
      return Indent(makeIndent(editorConfig, path, column + size))
    }

    /** The indent of the line where [node] starts, plus [size]. */
    fun createIndentRelativeLineStart(editorConfig: EditorConfigs, path: FileAddress?, node: SyntaxNode, text: Text,
                                      size: Int = 0): Indent {
      val lineIndent = text.view().textLineAtOffset(node.startOffset.toInt()).leadingWhitespace()
      return Indent(makeIndent(editorConfig, path, width(editorConfig, path, lineIndent) + size))
    }

    fun copyIndentOfNode(editorConfig: EditorConfigs, path: FileAddress?, node: SyntaxNode, text: Text): Indent =
      Indent(text.view().textLineAtOffset(node.startOffset.toInt()).leadingWhitespace())

    private fun width(editorConfig: EditorConfigs, path: FileAddress?, chars: CharSequence): Int {
      val tab = editorConfig.tabWidth(path)
      return chars.fold(0) { column, c -> if (c == '\t') (column / tab + 1) * tab else column + 1 }
    }
  }
}

class IndentingContext(val text: Text, val path: FileAddress, val settings: TypingSettings, val aspects: AspectsRegistrar?)

enum class IndentingMode { NewLine, Reformat }

interface Indenter {
  /** The indent of the line that starts at [offset]; null keeps the line as it is. */
  fun indent(offset: Long, root: SyntaxNode, context: IndentingContext, mode: IndentingMode): Indent?
}
