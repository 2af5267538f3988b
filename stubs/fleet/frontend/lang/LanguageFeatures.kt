// Stand-in for the host's language features that run on node aspects: a document's tree, brace
// matching, folding, indent guides, file structure and words.
package fleet.frontend.lang

import andel.text.Text
import andel.text.TextRange
import fleet.ast.AST
import fleet.ast.CommentNodeAspect
import fleet.ast.textRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.length
import fleet.com.jetbrains.lang.syntax.sequenceLeft
import fleet.com.jetbrains.lang.syntax.sequenceRight
import fleet.common.document.DocumentEntity
import fleet.compose.theme.ThemeKey
import fleet.kernel.plugins.ContributionScope
import java.util.WeakHashMap

private val trees = WeakHashMap<Text, AST<*>>()

/** The tree of the document's text, parsed by its language's parser as a file named like the document. */
fun DocumentEntity.syntax(): AST<*>? {
  val language = ContributionScope.host.languages[language ?: return null] ?: return null
  val name = fileAddress?.path?.substringAfterLast('/') ?: "untitled"
  val fileName = if (name.endsWith(".${language.extension}")) name else "$name.${language.extension}"
  return synchronized(trees) { trees.getOrPut(text) { language.parser.parse(text.toString(), fileName) } }
}

fun SyntaxNode.descendants(): Sequence<SyntaxNode> = sequence {
  yield(this@descendants)
  for (child in children()) yieldAll(child.descendants())
}

private fun SyntaxNode.isMultiline(): Boolean = text.contains('\n')

/** The partner of [brace] by [aspect], walking the leaves in its direction; null when a disallowed node comes first. */
fun matchBrace(brace: SyntaxNode, aspect: BraceNodeAspect): SyntaxNode? {
  if (aspect is LAngleBraceNodeAspect) {
    val prev = brace.sequenceLeft(true).firstOrNull { it.length > 0 && it.type !in aspect.whiteSpaceNodeTypes } ?: return null
    if (!aspect.shouldSuggestClosing(prev, brace.startOffset)) return null
  }
  var depth = 0
  for (walker in if (aspect.searchBackward) brace.sequenceLeft(true) else brace.sequenceRight(true)) {
    when {
      walker.length == 0L -> continue
      walker.type == aspect.brace -> depth++
      walker.type == aspect.partner -> if (depth-- == 0) return walker
      !aspect.isAllowedNode(walker) -> return null
    }
  }
  return null
}

/** The brace that pairs with the one at [offset]; none inside a comment. */
fun AspectsRegistrar.pairedBrace(root: SyntaxNode, offset: Long): SyntaxNode? {
  val leaf = root.leafByOffset(offset) ?: return null
  if (isComment(leaf)) return null
  return matchBrace(leaf, aspect(BraceNodeAspect.Id, leaf) ?: return null)
}

fun AspectsRegistrar.isComment(node: SyntaxNode): Boolean = aspect(CommentNodeAspect, node) != null

fun AspectsRegistrar.folds(root: SyntaxNode): List<Pair<TextRange, String>> = root.descendants().filter { it.isMultiline() }
  .mapNotNull { node -> aspect(FoldableNodeAspect.Id, node)?.placeholder(node)?.let { node.textRange to it } }.toList()

/** Guides of multi-line nodes, from the first line that is not a comment of theirs. */
fun AspectsRegistrar.indentGuides(root: SyntaxNode): List<Triple<SyntaxNode, TextRange, NodeIndentGuideType>> = root.descendants()
  .filter { it.isMultiline() }
  .mapNotNull { node ->
    val start = node.children().firstOrNull { !isComment(it) && it.text.isNotBlank() } ?: node
    aspect(NodeIndentGuideAspect.Id, node)?.getType()?.takeIf { it != NodeIndentGuideType.None }
      ?.let { Triple(node, TextRange(start.startOffset, node.endOffset), it) }
  }.toList()

class StructureItem(val presentation: String, val icon: ThemeKey<String>, val children: List<StructureItem>)

/** Presentable declarations, nested under those that can hold children; others' inner declarations come beside them. */
fun AspectsRegistrar.fileStructure(node: SyntaxNode): List<StructureItem> = node.children().flatMap { child ->
  val aspect = aspect(PresentableNodeAspect.Id, child)
  val presentation = aspect?.takeIf { it.isFileStructureElement(child) }?.presentation(child)
  when {
    aspect == null || presentation == null -> fileStructure(child)
    aspect.canContainsPresentableChildren(child) -> listOf(StructureItem(presentation, aspect.icon(child), fileStructure(child)))
    else -> listOf(StructureItem(presentation, aspect.icon(child), emptyList())) + fileStructure(child)
  }
}.toList()

fun AspectsRegistrar.words(root: SyntaxNode): List<SyntaxNode> =
  root.descendants().filter { aspect(WordNodeAspect, it) != null }.toList()
