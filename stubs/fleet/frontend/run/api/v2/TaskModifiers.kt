// Stand-in for the host's run API: task modifiers that a plug-in adds to a task type, and the host
// running them over a task's launcher params.
package fleet.frontend.run.api.v2

import fleet.api.FileAddress
import fleet.common.run.api.v2.LauncherParams
import fleet.common.run.api.v2.TaskError
import fleet.kernel.plugins.ContributionScope
import fleet.protocol.run.v2.TaskModifier
import fleet.protocol.run.v2.TaskType
import fleet.util.Either
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class RunContextKey<T>(val name: String)

object RunContextKeys {
  val taskRoot = RunContextKey<FileAddress>("taskRoot")
}

class RunContext(private val values: Map<RunContextKey<*>, Any>) {
  @Suppress("UNCHECKED_CAST")
  fun <T> getValue(key: RunContextKey<T>): T = values[key] as T
}

fun interface TaskModifierLauncherParamsFactory {
  fun RunContext.launcherParams(taskRoot: RunContextKey<FileAddress>, params: LauncherParams): Flow<Either<TaskError, LauncherParams>>
}

class TaskModifierBuilder {
  var defaultValue: (() -> Any?)? = null
  var launcherParams: TaskModifierLauncherParamsFactory? = null
  val required = mutableListOf<RunContextKey<*>>()

  fun defaultValue(value: () -> Any?) {
    defaultValue = value
  }

  fun launcherParams(factory: TaskModifierLauncherParamsFactory) {
    launcherParams = factory
  }

  fun <T> required(key: RunContextKey<T>): RunContextKey<T> = key.also { required += it }
}

class RegisteredTaskModifier(val taskType: TaskType<*>, val modifier: TaskModifier<*>, val builder: TaskModifierBuilder)

fun <T, M> ContributionScope.taskModifier(taskType: TaskType<T>, modifier: TaskModifier<M>, body: TaskModifierBuilder.() -> Unit) {
  taskModifiers += RegisteredTaskModifier(taskType, modifier, TaskModifierBuilder().apply(body))
}

/** The launcher params of a [taskType] task after each registered modifier, or the first task error. */
suspend fun ContributionScope.launcherParams(taskType: TaskType<*>, context: RunContext, initial: LauncherParams): Either<TaskError, LauncherParams> {
  var params: Either<TaskError, LauncherParams> = Either.value(initial)
  for (registered in taskModifiers.filter { it.taskType == taskType }) {
    val current = (params as? Either.Value)?.value ?: break
    val factory = registered.builder.launcherParams ?: continue
    params = with(factory) { context.launcherParams(RunContextKeys.taskRoot, current) }.first()
  }
  return params
}
