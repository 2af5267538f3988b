/*
 * Checks the Kotlin run contributions. These are the JPS build modifier that adds Kotlin JPS
 * extensions and downloads for a version, the KotlinJpsModifierSetup factory, and
 * KotlinStacktraceProcessor's frame links. Project folders are the shared helper's new folders
 * with a pom.xml written into them. Two tests change process-wide state, the Kotlin version
 * setting and the registered resolvers, and restore it in finally blocks so later tests see
 * neither change.
 */
package fleet.language.kotlin

import fleet.api.FileAddress
import fleet.common.run.api.v2.LauncherParams
import fleet.common.settings.Settings
import fleet.frontend.run.api.v2.RunContext
import fleet.frontend.run.api.v2.RunContextKeys
import fleet.frontend.run.api.v2.TaskModifierBuilder
import fleet.frontend.run.api.v2.launcherParams
import fleet.java.common.v2.JpsBuildExtensionLauncherModifierID
import fleet.java.common.v2.JpsBuildExtensions
import fleet.java.common.v2.JvmRunTaskType
import fleet.kernel.plugins.ContributionScope
import fleet.kotlin.common.KotlinVersionSettingKey
import fleet.kotlin.protocol.KotlinStacktraceResolverApi
import fleet.kotlin.protocol.ProjectFileResolver
import fleet.language.kotlin.run.KotlinJpsModifierSetup
import fleet.language.kotlin.run.kotlinJpsBuildModifier
import fleet.util.Either
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File

class KotlinRunTest {
  /**
   * Launcher params holding an empty JPS extension map; the modifier's output is read from that
   * entry.
   */
  private val java = LauncherParams(mapOf(JpsBuildExtensionLauncherModifierID to JpsBuildExtensions(emptyMap())))

  /**
   * Writes buildFile as pom.xml beside a fresh empty Test.kt and returns the folder's address as
   * the task root.
   */
  private fun project(buildFile: String): FileAddress =
    File(document("").fileAddress!!.path).parentFile.also { File(it, "pom.xml").writeText(buildFile) }.let { FileAddress(it.path) }

  /**
   * Runs a scope holding only the Kotlin JPS modifier. An error renders as its message. A value
   * renders as one "key classpath-file-name systemProperty" entry per extension, followed by the
   * download file names, all comma-joined.
   */
  private fun jps(root: FileAddress): String = runBlocking {
    val scope = ContributionScope().apply { kotlinJpsBuildModifier(JvmRunTaskType) }
    when (val params = scope.launcherParams(JvmRunTaskType, RunContext(mapOf(RunContextKeys.taskRoot to root)), java)) {
      is Either.Error -> params.error.message
      is Either.Value -> params.value[JpsBuildExtensionLauncherModifierID]!!.extensions.map { (key, value) -> "$key ${value.classpath.substringAfterLast('/')} ${value.systemProperty}" }
        .plus(params.value.downloads.map { it.url.substringAfterLast('/') }).joinToString()
    }
  }

  @Test
  fun `the Kotlin JPS extensions follow the version setting, else the build file's, else the task fails`() {
    val root = project("<kotlin.version>2.0.21</kotlin.version>")
    // For 2.0.21, kotlin-jps gets the plugin classpath jar with no system property, and
    // kotlin-for-ide gets the distribution with the kotlinHome property. Both jars are downloaded.
    assertEquals("kotlin-jps kotlin-jps-plugin-classpath-2.0.21.jar null, kotlin-for-ide kotlin-dist-for-ide-2.0.21 kotlinHome, " +
                 "kotlin-jps-plugin-classpath-2.0.21.jar, kotlin-dist-for-ide-2.0.21.jar", jps(root))
    // A pom.xml with no kotlin.version, and no setting, fails with "Missing Kotlin version".
    assertEquals("Missing Kotlin version", jps(project("<project/>")))
    try {
      Settings.set(KotlinVersionSettingKey, "2.1.0")
      // The setting wins over the pom.xml's 2.0.21.
      assertEquals(true, jps(root).startsWith("kotlin-jps kotlin-jps-plugin-classpath-2.1.0.jar"))
    }
    finally {
      // Reset to null, so later tests read the version from the build file.
      Settings.set(KotlinVersionSettingKey, null)
    }
  }

  @Test
  fun `the modifier set up on a builder gives what the registered one gives`(): Unit = runBlocking {
    val root = project("<kotlin.version>1.9.0</kotlin.version>")
    val factory = KotlinJpsModifierSetup(TaskModifierBuilder())
    // The factory's launcherParams extension is reached inside with(factory), and first() takes
    // the flow's first value.
    val params = with(factory) { RunContext(mapOf(RunContextKeys.taskRoot to root)).launcherParams(RunContextKeys.taskRoot, java) }.first()
    assertEquals(listOf("kotlin-jps-plugin-classpath", "kotlin-dist-for-ide"), (params as Either.Value).value.downloads.map { it.name })
  }

  @Test
  fun `stack-trace frames link through the one resolver, none without one, and two resolvers are an error`(): Unit = runBlocking {
    // Three frames: one with a file and line, one with Unknown Source, and one in a file the
    // folder lacks.
    val output = "\tat a.MainKt.main(Main.kt:3)\n\tat a.MainKt.main(Unknown Source)\n\tat b.Other.run(Other.kt:7)"
    val root = File(document("", name = "Main.kt").fileAddress!!.path).parentFile
    // With no registered resolver, nothing is linked.
    assertEquals(emptyList<Any>(), KotlinStacktraceProcessor().process(output))
    try {
      KotlinStacktraceResolverApi.registered += ProjectFileResolver(root)
      // The Unknown Source frame gives no link. Other.kt:7 keeps its reference and line but
      // resolves no file, since only Main.kt exists in root.
      assertEquals(listOf("Main.kt:3 Main.kt 3", "Other.kt:7 null 7"),
                   KotlinStacktraceProcessor().process(output).map { "${it.ref} ${it.file?.path?.substringAfterLast('/')} ${it.line}" })
      KotlinStacktraceResolverApi.registered += ProjectFileResolver(root)
      // With two registered resolvers, process throws IllegalArgumentException.
      assertThrows<IllegalArgumentException> { KotlinStacktraceProcessor().process(output) }
    }
    finally {
      // Clears the resolvers even when an assertion fails.
      KotlinStacktraceResolverApi.registered.clear()
    }
  }
}
