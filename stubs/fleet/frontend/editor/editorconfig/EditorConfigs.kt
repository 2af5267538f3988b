// Stand-in for the host's editorconfig settings: the properties that the `.editorconfig` files
// applying to a path give it, read with ec4j-core, and the typing settings taken from them.
package fleet.frontend.editor.editorconfig

import andel.editor.MutableDocument
import fleet.api.FileAddress
import fleet.api.extension
import fleet.api.workspace.document.LanguageId
import fleet.editorconfig.model.Ec4jPath
import org.ec4j.core.Resource
import org.ec4j.core.ResourcePropertiesService
import org.ec4j.core.model.Ec4jPath.Ec4jPaths
import java.nio.charset.StandardCharsets
import java.nio.file.Paths

class EditorConfigs(private val documentPath: FileAddress?) {
  private val service = ResourcePropertiesService.default_()
  private val read = HashMap<String, Map<String, String>>()

  /** The properties of [path], read once per path from the `.editorconfig` files that apply to it. */
  fun properties(path: Ec4jPath): Map<String, String> = read.getOrPut(path.toString()) {
    service.queryProperties(Resource.Resources.ofPath(Paths.get(path.toString()), StandardCharsets.UTF_8))
      .properties.mapValues { it.value.sourceValue }
  }

  /** Whether any `.editorconfig` gives the document a property. */
  val hasValues: Boolean get() = documentPath != null && properties(documentPath.toEc4jPath(null)).isNotEmpty()
}

fun FileAddress?.toEc4jPath(defaultExtension: String?): Ec4jPath {
  val path = Paths.get(this?.path ?: "untitled").toAbsolutePath()
  val named = if (defaultExtension != null && (this == null || extension.isEmpty())) Paths.get("$path.$defaultExtension") else path
  return Ec4jPaths.of(named)
}

fun EditorConfigs.lookupKey(key: String, path: Ec4jPath): String? = properties(path)[key]

/** Reads the IDEA key `ij_<language>_<key>`. */
fun EditorConfigs.lookupIdeaLangKey(key: String, language: LanguageId, path: FileAddress?): String? =
  lookupKey("ij_${language.id.lowercase()}_$key", path.toEc4jPath(null))

private fun EditorConfigs.intKey(key: String, path: FileAddress?): Int? = lookupKey(key, path.toEc4jPath(null))?.toIntOrNull()

fun EditorConfigs.useTabs(path: FileAddress?): Boolean = lookupKey("indent_style", path.toEc4jPath(null)) == "tab"

fun EditorConfigs.tabWidth(path: FileAddress?): Int = intKey("tab_width", path) ?: intKey("indent_size", path) ?: 4

fun EditorConfigs.indentSize(path: FileAddress?): Int =
  intKey("indent_size", path) ?: if (useTabs(path)) tabWidth(path) else 4

@JvmName("indentSizeOf")
fun indentSize(editorConfig: EditorConfigs, path: FileAddress?): Int = editorConfig.indentSize(path)

fun EditorConfigs.continuationIndentSize(path: FileAddress?): Int = intKey("ij_continuation_indent_size", path) ?: 8

@JvmName("continuationIndentSizeOf")
fun continuationIndentSize(editorConfig: EditorConfigs, path: FileAddress?): Int = editorConfig.continuationIndentSize(path)

/** Typing settings of a document: the editorconfig properties named by [CommonTypingSettingsKeys]. */
class TypingSettings(val editorConfigs: EditorConfigs, private val path: FileAddress?) {
  operator fun get(key: String): String? = editorConfigs.lookupKey(key, path.toEc4jPath(null))
}

object CommonTypingSettingsKeys {
  const val autoCloseBrace = "auto_close_brace"
  const val autoIndent = "auto_indent"
}

object CommonTypingSettingsValues {
  const val yes = "yes"
  const val smart = "smart"
}

fun MutableDocument.getFileAddress(): FileAddress? = fileAddress

fun MutableDocument.getTypingSettings(): TypingSettings = TypingSettings(EditorConfigs(fileAddress), fileAddress)
