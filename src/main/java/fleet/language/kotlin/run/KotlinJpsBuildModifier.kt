/*
 * Adds a task modifier that points the JPS build at a Kotlin plugin and a Kotlin distribution
 * matching the project's Kotlin version. The version comes from an explicit setting for the task
 * root, or else from the Kotlin JPS service of the first project root that has one. For each
 * version, the launcher params get two JPS build extensions holding the artifacts' expected paths
 * on the task's host, and both artifacts are queued for download. KotlinJpsModifierSetup and
 * SendKotlinJpsLauncherParams reach the same factory through a builder instead of the
 * kotlinJpsBuildModifier extension.
 */
package fleet.language.kotlin.run

import fleet.api.FileAddress
import fleet.common.fs.findProjectRoots
import fleet.common.fs.projectServices
import fleet.common.run.api.v2.LauncherParams
import fleet.common.run.api.v2.TaskError
import fleet.common.run.api.v2.internal.DownloadArtifacts
import fleet.common.run.api.v2.internal.expectedPath
import fleet.common.run.api.v2.internal.withDownloadArtifacts
import fleet.common.run.api.v2.taskError
import fleet.common.settings.querySettingsOrNull
import fleet.common.topology.Host
import fleet.frontend.run.api.v2.RunContext
import fleet.frontend.run.api.v2.RunContextKey
import fleet.frontend.run.api.v2.RunContextKeys
import fleet.frontend.run.api.v2.TaskModifierBuilder
import fleet.frontend.run.api.v2.TaskModifierLauncherParamsFactory
import fleet.frontend.run.api.v2.taskModifier
import fleet.java.common.v2.JpsBuildExtension
import fleet.java.common.v2.JpsBuildExtensionLauncherModifierID
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.rete.asValuesFlow
import fleet.kernel.rete.first
import fleet.kernel.rete.query
import fleet.kotlin.common.KotlinVersionSettingKey
import fleet.kotlin.protocol.KOTLIN_FOR_IDE_KEY
import fleet.kotlin.protocol.KOTLIN_JPS_KEY
import fleet.kotlin.protocol.KotlinJpsApi
import fleet.protocol.run.v2.TaskModifier
import fleet.protocol.run.v2.TaskModifierKind
import fleet.protocol.run.v2.TaskModifierMode
import fleet.protocol.run.v2.TaskType
import fleet.util.Either
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.mapLatest
import kotlinx.serialization.builtins.serializer

private val KotlinJpsModifierKind: TaskModifierKind = TaskModifierKind("kotlin-jps")

/**
 * Carries no payload, so its value serializer is Unit's.
 */
private val KotlinJpsBuildModifier: TaskModifier<Unit> = TaskModifier(
  KotlinJpsModifierKind,
  Unit.serializer(),
  TaskModifierMode.IMPLICIT
)

/**
 * Each name is used both as the artifact entry name and as the artifact id and file prefix in its
 * repository path.
 */
private const val KOTLIN_JPS_NAME = "kotlin-jps-plugin-classpath"
private const val KOTLIN_FOR_IDE_NAME = "kotlin-dist-for-ide"
private const val REPO =
  "https://cache-redirector.jetbrains.com/maven.pkg.jetbrains.space/kotlin/p/kotlin/kotlin-ide-plugin-dependencies"


/**
 * Registers the modifier for taskType with an empty default value and the shared launcher params
 * factory.
 */
fun <T> ContributionScope.kotlinJpsBuildModifier(taskType: TaskType<T>) {
  taskModifier(taskType, KotlinJpsBuildModifier) {
    defaultValue { }
    launcherParams(kotlinJpsLauncherParams)
  }
}

/**
 * The Kotlin JPS modifier's launcher params; SendKotlinJpsLauncherParams runs
 * the same body.
 */
internal val kotlinJpsLauncherParams = TaskModifierLauncherParamsFactory { taskRoot, params ->
      channelFlow {
        // The host is looked up once per launch, and the expected paths below are computed for
        // that host.
        val host = Host.query(getValue(taskRoot).hostId).first()

        val flow = kotlinVersionFlow(getValue(taskRoot))

        // When a new version arrives, collectLatest cancels work still running for the old one, so
        // each version yields exactly one sent result.
        flow.collectLatest { kotlinVersion ->
          if (kotlinVersion == null) {
            // The flow keeps running after this error, so a later non-null version still produces
            // params.
            send(Either.taskError("Missing Kotlin version"))
          }
          else {
            val kotlinForIdeDependency = kotlinForIdeDependency(kotlinVersion)
            val kotlinJpsDependency = kotlinJpsDependency(kotlinVersion)
            // Precondition: the JPS launcher modifier must already be in params, or requireNotNull
            // throws and ends the flow.
            val existingMeta = requireNotNull(params[JpsBuildExtensionLauncherModifierID])

            // Existing extensions are kept, and only the two Kotlin keys are overwritten. Path
            // parts are joined with joinToString's default ", " separator.
            val extensions = buildMap {
              putAll(existingMeta.extensions)
              val expectedPath = kotlinJpsDependency.expectedPath(host).path
              put(KOTLIN_JPS_KEY, JpsBuildExtension(expectedPath.joinToString()))
              val idePath = kotlinForIdeDependency.expectedPath(host).path

              put(KOTLIN_FOR_IDE_KEY, JpsBuildExtension(idePath.joinToString(), "kotlinHome"))
            }

            // Puts a copy of the JPS modifier meta carrying the merged extensions back under the
            // same id.
            val processed = params.withLauncherModifier(JpsBuildExtensionLauncherModifierID, existingMeta.copy(extensions))


            // Both artifacts are queued for download, so files can appear at the expected paths
            // written above.
            val newParams = processed.withDownloadArtifacts(
              kotlinJpsDependency,
              kotlinForIdeDependency
            )

            send(Either.value(newParams))
          }
        }
      }
    }

/**
 * Re-emits as settings or services change. The explicit setting wins. The service is asked only
 * when it exists, and its root is then non-null because the two are found as a pair, so the `!!`
 * holds. With neither, the result is null.
 */
internal fun kotlinVersionFlow(taskRoot: FileAddress) =
  query {
    val explicitVersion =
      querySettingsOrNull(KotlinVersionSettingKey, taskRoot)
    // The first project root that exposes a Kotlin JPS service, paired with that service's API
    val (api, root) = taskRoot.findProjectRoots().firstNotNullOfOrNull { projectRoot ->
      projectServices(KotlinJpsApi, projectRoot).firstOrNull()?.api?.let { api -> api to projectRoot }
    } ?: (null to null)

    // Only plain values leave the query. The suspending kotlinJpsVersion call then runs in
    // mapLatest, which cancels a stale call when inputs change.
    Triple(explicitVersion, root, api)
  }.asValuesFlow().mapLatest { (explicitVersion, projectRoot, api) ->
    explicitVersion ?: api?.kotlinJpsVersion(projectRoot!!.id)
  }

/**
 * For version 2.0.0 the URL ends in kotlin-dist-for-ide/2.0.0/kotlin-dist-for-ide-2.0.0.jar.
 */
internal fun kotlinForIdeDependency(kotlinVersion: String): DownloadArtifacts.Entry {
  val kotlinUri = "$REPO/org/jetbrains/kotlin/$KOTLIN_FOR_IDE_NAME/$kotlinVersion/$KOTLIN_FOR_IDE_NAME-$kotlinVersion.jar"
  return DownloadArtifacts.Entry(
    KOTLIN_FOR_IDE_NAME,
    kotlinVersion,
    kotlinUri,
    true
  )
}

/**
 * Same layout as kotlinForIdeDependency, but under KOTLIN_JPS_NAME and with the last flag false.
 */
internal fun kotlinJpsDependency(kotlinVersion: String): DownloadArtifacts.Entry {
  val kotlinJpsUri = "$REPO/org/jetbrains/kotlin/$KOTLIN_JPS_NAME/$kotlinVersion/$KOTLIN_JPS_NAME-$kotlinVersion.jar"
  return DownloadArtifacts.Entry(
    KOTLIN_JPS_NAME,
    kotlinVersion,
    kotlinJpsUri,
    false
  )
}

internal object KotlinJpsModifierSetup : (TaskModifierBuilder) -> TaskModifierLauncherParamsFactory {
  override fun invoke(builder: TaskModifierBuilder): TaskModifierLauncherParamsFactory {
    // Declares the task root as a required context key, so the returned factory can read it.
    val taskRoot = builder.required(RunContextKeys.taskRoot)
    builder.defaultValue(UnitDefaultValue)

    return TaskModifierLauncherParamsFactory { task, params ->
      channelFlow(SendKotlinJpsLauncherParams(this, taskRoot, params))
    }
  }
}

/**
 * The modifier's default value: it has no value of its own.
 */
internal object UnitDefaultValue : () -> Unit {
  override fun invoke() = Unit
}

/**
 * Sends what kotlinJpsLauncherParams gives for the task root and params of one launch.
 */
internal class SendKotlinJpsLauncherParams(
  private val context: RunContext,
  private val taskRoot: RunContextKey<FileAddress>,
  private val params: LauncherParams,
) : suspend (ProducerScope<Either<TaskError, LauncherParams>>) -> Unit {
  override suspend fun invoke(scope: ProducerScope<Either<TaskError, LauncherParams>>) {
    // Runs the shared factory in this launch's context and forwards each result. send suspends
    // while the channel is full.
    with(kotlinJpsLauncherParams) { context.launcherParams(taskRoot, params) }.collect { scope.send(it) }
  }
}
