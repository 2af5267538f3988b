// Stand-in for the host's node aspects (fleet.frontend.lang): what a language registers per node type
// (braces, words, comments, presentation, folding, indent guides, indent rules) and the bases it builds on.
package fleet.frontend.lang

import andel.text.Text
import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.siblings
import fleet.compose.theme.ThemeKey
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.continuationIndentSize
import fleet.frontend.editor.editorconfig.indentSize

interface AspectId<T>

class NodeAspectKey<T>(val id: AspectId<T>, val type: Any)

class AspectsRegistrar {
  private val factories = HashMap<Pair<AspectId<*>, Any>, () -> Any?>()

  fun <T> register(key: NodeAspectKey<T>, factory: () -> T) {
    factories[key.id to key.type] = factory
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> aspect(id: AspectId<T>, node: SyntaxNode): T? = factories[id to node.type]?.invoke() as T?
}

/** Registers [factory]'s block as the indent and indent guide aspect of [type]. */
fun registerDefaultBlock(registrar: AspectsRegistrar, type: Any, factory: () -> BaseBraceBlock) {
  registrar.register(NodeAspectKey(NodeIndentAspect.Id, type), factory)
  registrar.register(NodeAspectKey(NodeIndentGuideAspect.Id, type), factory)
}

object CommentNodeType

object WordNodeAspect : AspectId<WordNodeAspect>

interface BraceNodeAspect {
  val brace: Any
  val partner: Any
  val searchBackward: Boolean

  /** Whether a node may stand between the brace and its partner. */
  fun isAllowedNode(walker: SyntaxNode): Boolean = true

  object Id : AspectId<BraceNodeAspect>
}

/** A `<` that opens a bracket only where [shouldSuggestClosing] says so. */
abstract class LAngleBraceNodeAspect(override val brace: Any, override val partner: Any) : BraceNodeAspect {
  override val searchBackward: Boolean get() = false
  open val whiteSpaceNodeTypes: List<Any> get() = emptyList()

  abstract fun shouldSuggestClosing(prevElement: SyntaxNode, offset: Long): Boolean

  fun skipWhitespacesToLeft(node: SyntaxNode): SyntaxNode? =
    node.siblings(forward = false).firstOrNull { it.type !in whiteSpaceNodeTypes }
}

interface PresentableNodeAspect {
  fun presentation(node: SyntaxNode): String?
  fun icon(node: SyntaxNode): ThemeKey<String>
  fun canContainsPresentableChildren(node: SyntaxNode): Boolean
  fun isFileStructureElement(node: SyntaxNode): Boolean

  object Id : AspectId<PresentableNodeAspect>
}

/** Folds a node that spans several lines into its placeholder; null leaves it unfolded. */
fun interface FoldableNodeAspect {
  fun placeholder(node: SyntaxNode): String?

  object Id : AspectId<FoldableNodeAspect>
}

enum class NodeIndentGuideType { None, Regular, Declaration }

interface NodeIndentGuideAspect {
  fun getType(): NodeIndentGuideType

  object Id : AspectId<NodeIndentGuideAspect>
}

interface NodeIndentAspect {
  /** The indent of the line starting at [lineStart], whose first token lies in [child] of [parent]. */
  fun indentForChild(parent: SyntaxNode, child: SyntaxNode?, lineStart: Long, text: Text, path: FileAddress?,
                     editorConfig: EditorConfigs): Indent

  object Id : AspectId<NodeIndentAspect>
}

/** A block between [lBrace] and [rBrace]: its lines one indent deeper than the line of [lBrace], [rBrace] level with it. */
open class BaseBraceBlock(val lBrace: Any, val rBrace: Any, private val guideType: NodeIndentGuideType) :
  NodeIndentAspect, NodeIndentGuideAspect {
  override fun getType(): NodeIndentGuideType = guideType

  override fun indentForChild(parent: SyntaxNode, child: SyntaxNode?, lineStart: Long, text: Text, path: FileAddress?,
                              editorConfig: EditorConfigs): Indent {
    // Without its opening brace (a lambda's body) the block's lines align with its start.
    val anchor = parent.findFirstChild(lBrace) ?: return Indent.createIndent(editorConfig, path, parent, text)
    val size = if (child?.type == rBrace) 0 else editorConfig.indentSize(path)
    return Indent.createIndentRelativeLineStart(editorConfig, path, anchor, text, size)
  }
}

/** A block whose braces may be missing, as the body of `if` or `for` may be a single statement. */
open class OptionalBraceBlock(lBrace: Any, rBrace: Any, type: NodeIndentGuideType) : BaseBraceBlock(lBrace, rBrace, type)

/** A bracketed list: later elements align with the first one when [isAlign] says so. */
open class ListBlock(lBrace: Any, rBrace: Any, val separator: Any, type: NodeIndentGuideType,
                     private val isAlign: (EditorConfigs, FileAddress?) -> Boolean,
                     val isProperChild: (SyntaxNode) -> Boolean) : BaseBraceBlock(lBrace, rBrace, type) {
  override fun indentForChild(parent: SyntaxNode, child: SyntaxNode?, lineStart: Long, text: Text, path: FileAddress?,
                              editorConfig: EditorConfigs): Indent {
    val first = parent.children().firstOrNull { it.type != lBrace && it.type != separator && isProperChild(it) }
    return if (child?.type != rBrace && first != null && first.startOffset < lineStart && isAlign(editorConfig, path))
      Indent.createIndent(editorConfig, path, first, text)
    else super.indentForChild(parent, child, lineStart, text, path, editorConfig)
  }
}

/** Operands of a binary expression: aligned with the first operand when [isAlign] says so, else a continuation indent. */
open class BinaryExpression(private val isAlign: (EditorConfigs, FileAddress?) -> Boolean,
                            private val isOperand: (SyntaxNode) -> Boolean) : NodeIndentAspect {
  override fun indentForChild(parent: SyntaxNode, child: SyntaxNode?, lineStart: Long, text: Text, path: FileAddress?,
                              editorConfig: EditorConfigs): Indent {
    val first = parent.children().firstOrNull(isOperand)
    return if (first != null && isAlign(editorConfig, path)) Indent.createIndent(editorConfig, path, first, text)
    else Indent.createIndentRelativeLineStart(editorConfig, path, parent, text, editorConfig.continuationIndentSize(path))
  }
}
