// Stand-in for the host's launcher params: what a run task's modifiers put together, and task errors.
package fleet.common.run.api.v2

import fleet.common.run.api.v2.internal.DownloadArtifacts
import fleet.util.Either

data class TaskError(val message: String)

fun Either.Companion.taskError(message: String): Either<TaskError, Nothing> = Either.Error(TaskError(message))

class LauncherModifierID<T : Any>(val id: String)

class LauncherParams(val modifiers: Map<LauncherModifierID<*>, Any>, val downloads: List<DownloadArtifacts.Entry> = emptyList()) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T : Any> get(id: LauncherModifierID<T>): T? = modifiers[id] as T?

  fun <T : Any> withLauncherModifier(id: LauncherModifierID<T>, value: T): LauncherParams =
    LauncherParams(modifiers + (id to value), downloads)
}
