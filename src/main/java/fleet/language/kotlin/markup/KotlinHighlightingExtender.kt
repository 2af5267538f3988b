package fleet.language.kotlin.markup

import fleet.ast.textRange
import fleet.frontend.lang.descendants
import fleet.lang.intellij.common.Highlight
import fleet.lang.intellij.common.HighlightingExtender
import fleet.language.kotlin.navigator.getTypeAsIElementType
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Only identifiers directly under these nodes are highlighted; the value names the highlight.
 */
private val declarationNames = mapOf(
  KtNodeTypes.CLASS to "class",
  KtNodeTypes.OBJECT_DECLARATION to "object",
  KtNodeTypes.ENUM_ENTRY to "enum entry",
  KtNodeTypes.FUN to "function",
  KtNodeTypes.PROPERTY to "property",
  KtNodeTypes.VALUE_PARAMETER to "parameter",
  KtNodeTypes.TYPE_PARAMETER to "type parameter",
  KtNodeTypes.TYPEALIAS to "type alias",
)

/**
 * What the lexer alone cannot tell: soft and modifier keywords, which it lexes as identifiers and the parser
 * marks as keywords where they act as such, and the names that declarations introduce.
 */
val kotlinHighlightingExtender = HighlightingExtender { root ->
  root.descendants().filter { it.firstChild() == null }.mapNotNull { leaf ->
    val type = leaf.getTypeAsIElementType()
    // Only leaves reach here, so each range is a single token.
    when {
      // A soft keyword reaches this type only where the parser used it as a keyword.
      type in KtTokens.SOFT_KEYWORDS -> Highlight(leaf.textRange, "keyword")
      // Only an identifier whose direct parent is a declaration is its name; identifiers deeper
      // inside, such as in its type, are left alone.
      type == KtTokens.IDENTIFIER -> declarationNames[leaf.parent()?.type]?.let { Highlight(leaf.textRange, it) }
      else -> null
    }
  }.toList()
}
