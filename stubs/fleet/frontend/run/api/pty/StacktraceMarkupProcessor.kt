// Stand-in for the host's run output markup: finds stack-trace frames in output with a processor's
// pattern and links each to the file and line its resolver finds.
package fleet.frontend.run.api.pty

import fleet.api.FileAddress
import fleet.protocol.run.StacktraceResolverApi

/** A frame at [range] of the output naming [ref]; [file] is null when the resolver did not find it. */
data class StacktraceLink(val range: IntRange, val ref: String, val file: FileAddress?, val line: Int?)

abstract class StacktraceMarkupProcessor {
  open val markupDataPriority: Int = 0
  abstract val stacktraceLinePattern: Regex
  abstract fun getResolver(): StacktraceResolverApi?

  suspend fun process(output: String): List<StacktraceLink> {
    val resolver = getResolver() ?: return emptyList()
    return stacktraceLinePattern.findAll(output).toList().map { match ->
      val ref = match.groups["ref"]!!.value
      val line = match.groups["lineNumber"]?.value?.drop(1)?.toInt()
      StacktraceLink(match.range, ref, resolver.resolve(ref.substringBefore(':')), line)
    }
  }
}
