// Stand-in for the host's indenting (fleet.frontend.lang.indent): indent units, the node aspects'
// indent of a line, and re-indenting the lines of an editor with its document's indenter.
package fleet.frontend.lang.indent

import andel.editor.MutableDocument
import andel.editor.TransientEditor
import andel.operation.Operation
import andel.text.Text
import andel.text.leadingWhitespace
import andel.text.line
import andel.text.textLine
import andel.text.trailingWhiteSpaceAtOffset
import fleet.api.FileAddress
import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.getTypingSettings
import fleet.frontend.editor.editorconfig.indentSize
import fleet.frontend.editor.editorconfig.tabWidth
import fleet.frontend.editor.editorconfig.useTabs
import fleet.frontend.lang.Indent
import fleet.frontend.lang.Indenter
import fleet.frontend.lang.IndentingContext
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.NodeIndentAspect
import fleet.kernel.plugins.ContributionScope

/** Whitespace [width] columns wide: tabs where `indent_style = tab`, else spaces. */
fun makeIndent(editorConfig: EditorConfigs, path: FileAddress?, width: Int = editorConfig.indentSize(path)): String {
  val tab = editorConfig.tabWidth(path)
  return if (editorConfig.useTabs(path)) "\t".repeat(width / tab) + " ".repeat(width % tab) else " ".repeat(width)
}

/** One indent deeper than the line where the parent starts; a closing bracket stays level with it. */
object DefaultNodeIndent : NodeIndentAspect {
  override fun indentForChild(parent: SyntaxNode, child: SyntaxNode?, lineStart: Long, text: Text, path: FileAddress?,
                              editorConfig: EditorConfigs): Indent {
    val closing = child?.text?.toString() in setOf("}", ")", "]")
    return Indent.createIndentRelativeLineStart(editorConfig, path, parent, text, if (closing) 0 else editorConfig.indentSize(path))
  }
}

/** The indent that the innermost node with an indent aspect, started on an earlier line, gives the line at [lineStart]. */
fun nodeAspectsIndent(lineStart: Long, root: SyntaxNode, context: IndentingContext): Indent? {
  val view = context.text.view()
  val line = view.lineAt(lineStart.toInt()).line
  val leaf = root.leafByOffset(lineStart + view.trailingWhiteSpaceAtOffset(lineStart.toInt())) ?: root.leafByOffset(lineStart)
             ?: return null
  for (node in leaf.ancestors()) {
    if (view.lineAt(node.startOffset.toInt()).line == line) continue
    val aspect = context.aspects?.aspect(NodeIndentAspect.Id, node) ?: continue
    val child = leaf.ancestors(withSelf = true).first { it.parent() == node }
    return aspect.indentForChild(node, child, lineStart, context.text, context.path, context.settings.editorConfigs)
  }
  return null
}

/** Keeps the previous line's indent: the indenter of a document whose language registers none. */
object PreviousLineIndenter : Indenter {
  override fun indent(offset: Long, root: SyntaxNode, context: IndentingContext, mode: IndentingMode): Indent? {
    val line = context.text.view().lineAt(offset.toInt()).line
    return Indent(if (line == 0L) "" else context.text.view().textLine((line - 1).line).leadingWhitespace())
  }
}

fun getIndenter(document: MutableDocument): Indenter =
  ContributionScope.host.indenters[document.language] ?: PreviousLineIndenter

fun MutableDocument.indentingContext(): IndentingContext =
  IndentingContext(text, fileAddress ?: FileAddress("untitled"), getTypingSettings(), ContributionScope.host.nodeAspects[language])

/** Gives [line] the indent [indenter] computes; returns the offset after the new indent. */
fun TransientEditor.reindentLine(line: Long, mode: IndentingMode, indenter: Indenter = getIndenter(document)): Long {
  val view = document.text.view()
  val start = view.lineStartOffset(line.line).toLong()
  val old = view.textLine(line.line).leadingWhitespace()
  val root = getActualAST()?.root() ?: return start + old.length
  val indent = indenter.indent(start, root, document.indentingContext(), mode)?.indent ?: return start + old.length
  if (indent != old) document.edit(Operation.replaceAt(start, old, indent, document.text.charCount))
  return start + indent.length
}

fun TransientEditor.indentLinesInRange(from: Long, to: Long) {
  val view = document.text.view()
  for (line in view.lineAt(from.toInt()).line..view.lineAt(to.toInt()).line) reindentLine(line, IndentingMode.Reformat)
}
