package fleet.language.kotlin.run

import fleet.api.FileAddress
import fleet.common.run.api.v2.LauncherParams
import fleet.common.run.api.v2.TaskError
import fleet.frontend.run.api.v2.RunContext
import fleet.frontend.run.api.v2.RunContextKey
import fleet.util.Either
import kotlinx.coroutines.channels.ProducerScope

/**
 * Sends what kotlinJpsLauncherParams gives for the task root and params of one launch.
 */
internal class KotlinJpsBuildModifierKotlinJpsBuildModifierClosure1x2x1(
  private val context: RunContext,
  private val taskRoot: RunContextKey<FileAddress>,
  private val params: LauncherParams,
) : suspend (ProducerScope<Either<TaskError, LauncherParams>>) -> Unit {
  override suspend fun invoke(scope: ProducerScope<Either<TaskError, LauncherParams>>) {
    with(kotlinJpsLauncherParams) { context.launcherParams(taskRoot, params) }.collect { scope.send(it) }
  }
}
