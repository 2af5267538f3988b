// A short example that plays the host editor: it loads the plug-ins, opens the named file as a document
// (its `.editorconfig` files apply through its path) and does one job through what the plug-ins registered.
package fleet.example

import andel.editor.MutableDocument
import andel.editor.TransientEditor
import andel.text.Text
import andel.text.line
import com.jetbrains.ml.api.feature.Feature
import fleet.api.FileAddress
import fleet.common.fs.findProjectRoots
import fleet.common.run.api.v2.LauncherParams
import fleet.common.settings.Settings
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.frontend.code.completion.sorting.complete
import fleet.frontend.editor.joinLines.joinLines
import fleet.frontend.editor.typing.TypingSession
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.StructureItem
import fleet.frontend.lang.fileStructure
import fleet.frontend.lang.folds
import fleet.frontend.lang.indent.getIndenter
import fleet.frontend.lang.indent.indentingContext
import fleet.frontend.lang.indentGuides
import fleet.frontend.lang.pairedBrace
import fleet.frontend.lang.syntax
import fleet.frontend.run.api.v2.RunContext
import fleet.frontend.run.api.v2.RunContextKeys
import fleet.frontend.run.api.v2.launcherParams
import fleet.java.common.v2.JpsBuildExtension
import fleet.java.common.v2.JpsBuildExtensionLauncherModifierID
import fleet.java.common.v2.JpsBuildExtensions
import fleet.java.common.v2.JvmRunTaskType
import fleet.kernel.plugins.ContributionScope
import fleet.kotlin.common.KotlinVersionSettingKey
import fleet.kotlin.protocol.KotlinStacktraceResolverApi
import fleet.kotlin.protocol.ProjectFileResolver
import fleet.lang.intellij.common.Highlight
import fleet.util.Either
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.PrintStream
import kotlin.system.exitProcess

private const val USAGE = """usage: FILE COMMAND
  language | tree [KotlinCodeFragment|KotlinExpression] | highlight | structure | folds
  braces POS | indent LINE | type POS TEXT... (ENTER types Enter) | enter POS | join LINE
  features POS | stacktrace (run output on standard input) | jps [KOTLIN_VERSION]
POS is an offset or LINE:COLUMN; lines and columns count from 1."""

fun main(args: Array<String>) {
  try {
    // Straight to the standard output, past any console wrapper of the build tool that runs this.
    PrintStream(FileOutputStream(FileDescriptor.out), true, "UTF-8").println(run(args.toList()))
  }
  catch (e: IllegalArgumentException) {
    System.err.println(e.message)
    exitProcess(2)
  }
}

fun run(args: List<String>): String = runBlocking {
  require(args.size >= 2) { USAGE }
  val file = File(args[0])
  require(file.isFile) { "no such file: ${args[0]}" }
  val scope = ContributionScope.host
  val document = MutableDocument(FileAddress(file.absolutePath), Text(file.readText()))
  val language = scope.languageOf(document)
  document.language = language?.id
  val editor = TransientEditor(document)
  val aspects = scope.nodeAspects[document.language]
  fun ast() = requireNotNull(document.syntax()) { "${file.name} is not in a language the plug-ins know" }
  fun line(arg: String?): Long = requireNotNull(arg?.toLongOrNull()?.takeIf { it in 1..document.text.lineCount.line }) { "no line $arg" } - 1
  fun position(arg: String?): Long {
    val parts = requireNotNull(arg) { USAGE }.split(':').map { requireNotNull(it.toLongOrNull()) { "not a position: $arg" } }
    val offset = if (parts.size == 1) parts[0] else document.text.view().lineStartOffset(line(parts[0].toString()).line) + parts[1] - 1
    return offset.also { require(it in 0..document.length) { "no position $arg" } }
  }
  fun caretAt(arg: String?) = position(arg).also { document.carets[0] = it }
  fun withCaret() = document.text.toString().let { it.take(editor.currentCaret.offset.toInt()) + "<caret>" + it.drop(editor.currentCaret.offset.toInt()) }
  val rest = args.drop(3)
  val result = when (args[1]) {
    "language" -> language?.let { "${it.id.id} (${it.mediaType.type}/${it.mediaType.subtype})" } ?: "not a language the plug-ins know"
    "tree" -> {
      val parser = args.getOrNull(2)?.let { requireNotNull(scope.parsers[it]) { "no parser $it" }().parse(document.text.toString(), file.name) }
      tree((parser ?: ast()).root(), "")
    }
    "highlight" -> (ast().data as List<*>).filterIsInstance<Highlight>().joinToString("\n") {
      "${it.range.start}-${it.range.end} ${it.kind}: ${document.text.toString().substring(it.range.start.toInt(), it.range.end.toInt())}"
    }
    "structure" -> structure(aspects!!.fileStructure(ast().root()), "")
    "folds" -> aspects!!.folds(ast().root()).joinToString("\n") { (range, placeholder) -> "fold ${range.start}-${range.end}: $placeholder" } + "\n" +
               aspects.indentGuides(ast().root()).joinToString("\n") { (node, range, type) -> "guide ${node.type} lines ${lineOf(document, range.start)}-${lineOf(document, range.end)}: $type" }
    "braces" -> position(args.getOrNull(2)).let { at -> aspects!!.pairedBrace(ast().root(), at)?.let { "brace at $at pairs with ${it.type} at ${it.startOffset}" } ?: "no pair at $at" }
    "indent" -> {
      val line = line(args.getOrNull(2))
      val start = document.text.view().lineStartOffset(line.line).toLong()
      val indent = getIndenter(document).indent(start, ast().root(), document.indentingContext(), IndentingMode.Reformat)
      "line ${line + 1}: \"${indent?.indent?.replace("\t", "\\t")}\" (${indent?.indent?.length} characters)"
    }
    "type", "enter" -> {
      caretAt(args.getOrNull(2))
      val session = TypingSession(editor)
      for (input in if (args[1] == "enter") listOf("ENTER") else rest) if (input == "ENTER") session.enter() else session.type(input)
      withCaret() + session.completionRequests.joinToString("") { "\ncompletion requested at $it" }
    }
    "join" -> {
      editor.joinLines(line(args.getOrNull(2)))
      withCaret()
    }
    "features" -> {
      val completion = document.complete(position(args.getOrNull(2)), autoPopup = false)
      (listOf("session: " + features(completion.session)) + completion.items.map { (item, features) -> "${item.lookupString}: ${features(features)}" }).joinToString("\n")
    }
    "stacktrace" -> {
      val root = File(document.fileAddress!!.findProjectRoots().firstOrNull()?.id ?: file.absoluteFile.parent)
      KotlinStacktraceResolverApi.registered += ProjectFileResolver(root)
      val output = generateSequence(::readLine).joinToString("\n")
      scope.stacktraceProcessors.sortedByDescending { it.markupDataPriority }.flatMap { it.process(output) }.joinToString("\n") {
        "${it.ref}: " + (it.file?.let { f -> "link to ${f.path}" + (it.line?.let { l -> " line $l" } ?: "") } ?: "not in the project")
      }.ifEmpty { "no stack-trace frames" }
    }
    "jps" -> {
      args.getOrNull(2)?.let { Settings.set(KotlinVersionSettingKey, it) }
      val root = document.fileAddress!!.findProjectRoots().firstOrNull()?.address ?: FileAddress(file.absoluteFile.parent)
      val java = LauncherParams(mapOf(JpsBuildExtensionLauncherModifierID to JpsBuildExtensions(mapOf("java" to JpsBuildExtension("jps/java-plugin.jar")))))
      when (val params = scope.launcherParams(JvmRunTaskType, RunContext(mapOf(RunContextKeys.taskRoot to root)), java)) {
        is Either.Error -> "task error: ${params.error.message}"
        is Either.Value -> params.value[JpsBuildExtensionLauncherModifierID]!!.extensions.entries.joinToString("\n") { (key, extension) ->
          "extension $key: ${extension.classpath}" + (extension.systemProperty?.let { " ($it)" } ?: "")
        } + params.value.downloads.joinToString("") { "\ndownload ${it.name} ${it.version}: ${it.url}" }
      }
    }
    else -> throw IllegalArgumentException(USAGE)
  }
  result.ifBlank { "none" }
}

private fun lineOf(document: MutableDocument, offset: Long) = document.text.view().lineAt(offset.toInt()).line + 1

private fun tree(node: SyntaxNode, indent: String): String =
  "$indent${node.type} ${node.startOffset}-${node.endOffset}" + (if (node.firstChild() == null) " '${node.text.toString().replace("\n", "\\n")}'" else "") +
  node.children().joinToString("") { "\n" + tree(it, "$indent  ") }

private fun structure(items: List<StructureItem>, indent: String): String =
  items.joinToString("") { "$indent${it.presentation} [${it.icon.id}]\n" + structure(it.children, "$indent  ") }

private fun features(features: List<Feature>) = features.joinToString(", ") { "${it.declaration.name}=${it.value}" }

