package fleet.language.kotlin

import fleet.com.intellij.psi.tree.IElementType
import org.jetbrains.kotlin.com.intellij.lang.ASTNode
import org.jetbrains.kotlin.com.intellij.lang.PsiBuilder
import org.jetbrains.kotlin.com.intellij.lang.PsiParser
import org.jetbrains.kotlin.com.intellij.lang.impl.PsiBuilderAdapter
import org.jetbrains.kotlin.com.intellij.psi.impl.source.resolve.FileContextUtil
import org.jetbrains.kotlin.parsing.KotlinParser

/**
 * Parses the builder's file, a script when its name ends in ".kts", into a tree whose root node is [root].
 */
class KotlinPsiParser(private val root: IElementType) : PsiParser {
  /**
   * rootType is ignored in favour of [root]. A builder with no containing file fails with
   * IllegalArgumentException, since the parser needs the file to tell a script from a regular
   * file.
   */
  override fun parse(rootType: IElementType, builder: PsiBuilder): ASTNode =
    KotlinParser.parse(RootBuilder(builder), requireNotNull(builder.getUserData(FileContextUtil.CONTAINING_FILE_KEY)) {
      "the builder names no file"
    })

  // The parser marks the file's node first; that marker is done as the root.
  private inner class RootBuilder(builder: PsiBuilder) : PsiBuilderAdapter(builder) {
    private var rootMarked = false

    override fun mark(): PsiBuilder.Marker {
      val marker = super.mark()
      // Only the first marker is wrapped; every later one is returned unchanged.
      if (rootMarked) return marker
      rootMarked = true
      return object : PsiBuilder.Marker by marker {
        /**
         * Whatever type the parser closes the file with, the root node gets [root].
         */
        override fun done(type: IElementType) = marker.done(root)
      }
    }
  }
}

/**
 * Parses a block code fragment: statements, under a BLOCK_CODE_FRAGMENT root.
 */
class KotlinCodeFragmentParser : PsiParser {
  override fun parse(rootType: IElementType, builder: PsiBuilder): ASTNode = KotlinParser.parseBlockCodeFragment(builder)
}

/**
 * Parses an expression code fragment: one expression, under an EXPRESSION_CODE_FRAGMENT root.
 */
class KotlinExpressionParser : PsiParser {
  override fun parse(rootType: IElementType, builder: PsiBuilder): ASTNode = KotlinParser.parseExpressionCodeFragment(builder)
}
