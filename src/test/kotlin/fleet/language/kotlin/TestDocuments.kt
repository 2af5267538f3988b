package fleet.language.kotlin

import andel.editor.MutableDocument
import andel.editor.TransientEditor
import andel.text.Text
import andel.text.line
import fleet.api.FileAddress
import fleet.frontend.editor.typing.TypingSession
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.indent.getIndenter
import fleet.frontend.lang.indent.indentingContext
import fleet.frontend.lang.syntax
import fleet.kernel.plugins.ContributionScope
import kotlinx.coroutines.runBlocking
import java.io.File
import java.nio.file.Files

/**
 * A document of [text] (its `<caret>` marks the caret) saved as [name] in a new folder whose `.editorconfig`
 * holds [editorconfig], in the language the host gives it.
 */
fun document(text: String, name: String = "Test.kt", editorconfig: String = ""): MutableDocument {
  // Each call gets its own new folder, so the `.editorconfig` of one document never applies to
  // another.
  val folder = Files.createTempDirectory("kotlin-plugin").toFile()
  // `root = true` stops the search for `.editorconfig` files in folders above, and `[*]` applies
  // [editorconfig] to every file.
  File(folder, ".editorconfig").writeText("root = true\n[*]\n$editorconfig\n")
  val file = File(folder, name).apply { writeText(text.replace("<caret>", "")) }
  return MutableDocument(FileAddress(file.path), Text(text.replace("<caret>", ""))).apply {
    language = ContributionScope.host.languageOf(this)?.id
    // The first marker gives the caret: "a<caret>b" is text "ab" with caret 1. Without a marker,
    // -1 is raised to 0.
    carets[0] = text.indexOf("<caret>").coerceAtLeast(0).toLong()
  }
}

/** Types [inputs] ("\n" is Enter) into [text] at its caret; the document after, with its caret. */
fun typed(text: String, vararg inputs: String, editorconfig: String = ""): String {
  val document = document(text, editorconfig = editorconfig)
  val session = TypingSession(TransientEditor(document))
  runBlocking { for (input in inputs) if (input == "\n") session.enter() else session.type(input) }
  return document.withCaret()
}

/**
 * Only the first caret is marked: text "ab" with caret 1 gives "a<caret>b".
 */
fun MutableDocument.withCaret(): String = text.toString().let { it.take(carets[0].toInt()) + "<caret>" + it.drop(carets[0].toInt()) }

fun MutableDocument.root() = syntax()!!.root()

/** The indent the document's indenter gives line [line] (from 1). */
fun MutableDocument.indentOf(line: Int): String {
  val start = text.view().lineStartOffset((line - 1L).line).toLong()
  return getIndenter(this).indent(start, root(), indentingContext(), IndentingMode.Reformat)!!.indent
}

/**
 * A missing marker gives -1 for occurrence 0. Each search starts one past the last match, so
 * overlapping matches count.
 */
fun MutableDocument.offsetOf(marker: String, occurrence: Int = 0): Long =
  generateSequence(text.toString().indexOf(marker)) { text.toString().indexOf(marker, it + 1).takeIf { i -> i >= 0 } }
    .elementAt(occurrence).toLong()
