// Stand-in for the host's parser bridge (fleet.lang.intellij.common): runs a language's IntelliJ-style
// parser over a builder fed by its lexer, with the served Kotlin compiler's platform, and gives the tree
// as syntax nodes with what the language's highlighting extender marks.
package fleet.lang.intellij.common

import andel.text.TextRange
import fleet.ast.AST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import org.jetbrains.kotlin.cli.jvm.compiler.EnvironmentConfigFiles
import org.jetbrains.kotlin.cli.jvm.compiler.KotlinCoreEnvironment
import org.jetbrains.kotlin.com.intellij.lang.ASTNode
import org.jetbrains.kotlin.com.intellij.lang.ParserDefinition
import org.jetbrains.kotlin.com.intellij.lang.PsiParser
import org.jetbrains.kotlin.com.intellij.lang.impl.PsiBuilderImpl
import org.jetbrains.kotlin.com.intellij.lexer.Lexer
import org.jetbrains.kotlin.com.intellij.openapi.fileTypes.PlainTextLanguage
import org.jetbrains.kotlin.com.intellij.openapi.project.Project
import org.jetbrains.kotlin.com.intellij.openapi.util.Disposer
import org.jetbrains.kotlin.com.intellij.psi.FileViewProvider
import org.jetbrains.kotlin.com.intellij.psi.PsiElement
import org.jetbrains.kotlin.com.intellij.psi.PsiFileFactory
import org.jetbrains.kotlin.com.intellij.psi.PsiManager
import org.jetbrains.kotlin.com.intellij.psi.impl.source.DummyHolderFactory
import org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.CompositeElement
import org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.TreeElement
import org.jetbrains.kotlin.com.intellij.psi.tree.IFileElementType
import org.jetbrains.kotlin.com.intellij.psi.tree.TokenSet
import org.jetbrains.kotlin.config.CompilerConfiguration

data class Highlight(val range: TextRange, val kind: String)

/** Adds the highlighting that a language's lexer alone cannot give. */
fun interface HighlightingExtender {
  fun highlights(root: SyntaxNode): List<Highlight>
}

object ParserFactory {
  /** [expandLazyNodes]: attach the tree to a file, so that nodes the parser leaves for later (lambdas, blocks, docs) expand. */
  fun createMarkerParser(parser: PsiParser, lexer: () -> Lexer, expandLazyNodes: Boolean, whitespaces: TokenSet, comments: TokenSet,
                         extender: HighlightingExtender): MarkersIntellijParser =
    MarkersIntellijParser(parser, lexer, expandLazyNodes, whitespaces, comments, extender)
}

class MarkersIntellijParser internal constructor(private val parser: PsiParser, private val lexer: () -> Lexer,
                                                 private val expandLazyNodes: Boolean, whitespaces: TokenSet, comments: TokenSet,
                                                 private val extender: HighlightingExtender) {
  private val fileType = IFileElementType(PlainTextLanguage.INSTANCE)
  private val definition = object : ParserDefinition {
    override fun createLexer(project: Project?): Lexer = lexer()
    override fun createParser(project: Project?): PsiParser = parser
    override fun getFileNodeType(): IFileElementType = fileType
    override fun getWhitespaceTokens(): TokenSet = whitespaces
    override fun getCommentTokens(): TokenSet = comments
    override fun getStringLiteralElements(): TokenSet = TokenSet.EMPTY
    override fun createElement(node: ASTNode?): PsiElement = throw UnsupportedOperationException()
    override fun createFile(viewProvider: FileViewProvider): Nothing = throw UnsupportedOperationException()
  }

  /** Parses [text] as the content of a file named [fileName]. */
  fun parse(text: CharSequence, fileName: String): AST<List<Highlight>> {
    val file = PsiFileFactory.getInstance(project).createFileFromText(fileName, PlainTextLanguage.INSTANCE, "")
    val tree = parser.parse(fileType, PsiBuilderImpl(project, file, definition, lexer(), null, text, null, null))
    if (expandLazyNodes) {
      val holder = DummyHolderFactory.createHolder(PsiManager.getInstance(project), null as PsiElement?)
      holder.treeElement.rawAddChildren(tree as TreeElement)
      (tree as? CompositeElement)?.setPsi(holder)
    }
    val root = SyntaxNode(tree, tree)
    return AST(root, extender.highlights(root))
  }

  private companion object {
    val project: Project by lazy {
      KotlinCoreEnvironment.createForProduction(Disposer.newDisposable(), CompilerConfiguration(), EnvironmentConfigFiles.JVM_CONFIG_FILES).project
    }
  }
}
