// Stand-in for the host's bridge to IntelliJ-style indenting: a language's line-indent provider decides,
// else the node aspects, else the previous line's indent.
package fleet.lang.intellij.frontend

import andel.text.Text
import fleet.api.FileAddress
import fleet.api.extension
import fleet.com.intellij.psi.ITokenSequence
import fleet.com.intellij.psi.codeStyle.IndentOptions
import fleet.com.intellij.psi.impl.source.codeStyle.lineIndent.JavaLikeLangLineIndentProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.CommonTypingSettingsKeys
import fleet.frontend.editor.editorconfig.CommonTypingSettingsValues
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.frontend.editor.editorconfig.continuationIndentSize
import fleet.frontend.editor.editorconfig.indentSize
import fleet.frontend.editor.editorconfig.tabWidth
import fleet.frontend.editor.editorconfig.useTabs
import fleet.frontend.lang.Indent
import fleet.frontend.lang.Indenter
import fleet.frontend.lang.IndentingContext
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.indent.PreviousLineIndenter
import fleet.frontend.lang.indent.nodeAspectsIndent

abstract class IntellijIndenter : Indenter {
  override fun indent(offset: Long, root: SyntaxNode, context: IndentingContext, mode: IndentingMode): Indent? {
    val previous = PreviousLineIndenter.indent(offset, root, context, mode)
    if (insertPrevLineIndent(offset, root, context.text, context.settings)) return previous
    val provider = createIndenter(context.text.toString(), ITokenSequence(root), context.path, context.settings)
    return provider.getLineIndent(offset.toInt())?.let(::Indent) ?: nodeAspectsIndent(offset, root, context) ?: previous
  }

  /** Whether lines keep the previous line's indent: so when auto-indent is set to anything but smart. */
  @Suppress("UNUSED_PARAMETER")
  fun insertPrevLineIndent(offset: Long, root: SyntaxNode, text: Text, typingSettings: TypingSettings): Boolean =
    typingSettings[CommonTypingSettingsKeys.autoIndent].let { it != null && it != CommonTypingSettingsValues.smart }

  abstract fun createIndenter(text: CharSequence, tokens: ITokenSequence, path: FileAddress?,
                              typingSettings: TypingSettings): JavaLikeLangLineIndentProvider
}

/** Indent options for [path], read as if its name ended in [defaultExtension] when it has no extension. */
fun toIndentOptions(editorConfigs: EditorConfigs, path: FileAddress?, defaultExtension: String?): IndentOptions {
  val address = if (defaultExtension != null && (path == null || path.extension.isEmpty()))
    FileAddress((path?.path ?: "untitled") + defaultExtension) else path
  return IndentOptions(editorConfigs.useTabs(address), editorConfigs.tabWidth(address), editorConfigs.indentSize(address),
                       editorConfigs.continuationIndentSize(address))
}

fun TypingSettings.toIndentOptions(path: FileAddress?): IndentOptions = toIndentOptions(editorConfigs, path, null)

@JvmName("toIndentOptionsOf")
fun toIndentOptions(typingSettings: TypingSettings, path: FileAddress?): IndentOptions = typingSettings.toIndentOptions(path)
