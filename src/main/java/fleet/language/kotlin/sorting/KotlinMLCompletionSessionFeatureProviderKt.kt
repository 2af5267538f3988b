@file:JvmName("KotlinMLCompletionSessionFeatureProviderKt")

package fleet.language.kotlin.sorting

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.code.completion.sorting.CompletionSessionMLView

/**
 * Node types of the parents of the leaf at the caret, bottom-up, for at most 10 parents.
 */
internal fun CompletionSessionMLView.listAstParentsAtCaret(): List<IElementType> {
  // With no adjusted AST or no leaf at the caret, every parent feature becomes "NONE".
  val ast = astContainer?.astAdjusted ?: return emptyList()
  val caretLeaf = ast.root()?.leafByOffset(caretOffset) ?: return emptyList()
  // Starts at the leaf's parent, so the leaf itself is excluded. Non-IElementType types are
  // skipped, which can shorten the list.
  return generateSequence(caretLeaf.parent()) { it.parent() }
    .take(10)
    .mapNotNull { it.type as? IElementType }
    .toList()
}
