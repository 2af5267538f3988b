package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.frontend.lang.PresentableNodeAspect
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * A declaration as the file structure shows it, from its name, its parameters and its declared type.
 */
abstract class KotlinDeclaration : PresentableNodeAspect {
  /**
   * The declaration's own name is its first IDENTIFIER child; null when it has none.
   */
  fun id(node: SyntaxNode): SyntaxNode? = node.findFirstChild(KtTokens.IDENTIFIER)

  /**
   * Null for a declaration without value parameters, such as a property.
   */
  fun params(node: SyntaxNode): SyntaxNode? = node.findFirstChild(KtNodeTypes.VALUE_PARAMETER_LIST)

  /**
   * The type after the declaration's `:`, or after the `=` of a type alias; a receiver type comes before both.
   */
  fun type(node: SyntaxNode): SyntaxNode? = node.children()
    .dropWhile { it.type != KtTokens.COLON && it.type != KtTokens.EQ }
    .firstOrNull { it.type == KtNodeTypes.TYPE_REFERENCE }

  /**
   * Declarations are leaves of the file structure: nothing inside them is offered as an entry.
   */
  override fun canContainsPresentableChildren(node: SyntaxNode): Boolean = false

  override fun isFileStructureElement(node: SyntaxNode): Boolean = true
}
