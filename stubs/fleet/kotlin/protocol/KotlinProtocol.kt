// Stand-in for the host's Kotlin backend services: the Kotlin version a project's build file declares,
// and a stack-trace resolver that finds a named file under the project root.
package fleet.kotlin.protocol

import fleet.api.FileAddress
import fleet.common.fs.buildFiles
import fleet.common.topology.ServiceKey
import fleet.protocol.run.StacktraceResolverApi
import java.io.File

const val KOTLIN_JPS_KEY = "kotlin-jps"
const val KOTLIN_FOR_IDE_KEY = "kotlin-for-ide"

interface KotlinJpsApi {
  suspend fun kotlinJpsVersion(rootId: String): String?

  companion object : ServiceKey<KotlinJpsApi>("kotlin-jps") {
    init {
      registered += BuildFileKotlinJpsApi
    }
  }
}

/** Reads `<kotlin.version>` of a pom.xml, or the version of the Kotlin plugin a Gradle build applies. */
object BuildFileKotlinJpsApi : KotlinJpsApi {
  private val patterns = listOf(Regex("<kotlin\\.version>\\s*([^<\\s]+)\\s*</kotlin\\.version>"),
                                Regex("kotlin\\(\"jvm\"\\)\\s*version\\s*\"([^\"]+)\""),
                                Regex("\"org\\.jetbrains\\.kotlin\\.jvm\"\\)?\\s*version\\s*\"([^\"]+)\""))

  override suspend fun kotlinJpsVersion(rootId: String): String? = buildFiles.map { File(rootId, it) }.filter { it.isFile }
    .firstNotNullOfOrNull { file -> patterns.firstNotNullOfOrNull { it.find(file.readText())?.groupValues?.get(1) } }
}

object KotlinStacktraceResolverApi : ServiceKey<StacktraceResolverApi>("kotlin-stacktrace-resolver")

/** Finds a file of the given name under [root]. */
class ProjectFileResolver(private val root: File) : StacktraceResolverApi {
  override suspend fun resolve(fileName: String): FileAddress? =
    root.walkTopDown().firstOrNull { it.isFile && it.name == fileName }?.let { FileAddress(it.path) }
}
