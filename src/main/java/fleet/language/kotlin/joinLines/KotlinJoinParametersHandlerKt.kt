@file:JvmName("KotlinJoinParametersHandlerKt")

package fleet.language.kotlin.joinLines

import fleet.com.jetbrains.lang.syntax.SyntaxNode

@Suppress("IdeGoodCodePractices")
internal fun SyntaxNode.previousNonWsSibling(): SyntaxNode? {
  // Comments count as whitespace here; null if a line break comes first.
  return firstMaterialSibling(forward = false)
}

@Suppress("IdeGoodCodePractices")
internal fun SyntaxNode.nextNonWsSibling(): SyntaxNode? {
  // Null when a line break intervenes or no such sibling exists.
  return firstMaterialSibling(forward = true)
}
