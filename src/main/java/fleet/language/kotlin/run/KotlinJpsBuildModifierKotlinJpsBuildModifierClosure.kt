package fleet.language.kotlin.run

import fleet.frontend.run.api.v2.RunContextKeys
import fleet.frontend.run.api.v2.TaskModifierBuilder
import fleet.frontend.run.api.v2.TaskModifierLauncherParamsFactory
import kotlinx.coroutines.flow.channelFlow

internal object KotlinJpsBuildModifierKotlinJpsBuildModifierClosure : (TaskModifierBuilder) -> TaskModifierLauncherParamsFactory {
  override fun invoke(builder: TaskModifierBuilder): TaskModifierLauncherParamsFactory {
    // The task root is declared as required here, so the factory below can capture it once instead
    // of looking it up per launch.
    val taskRoot = builder.required(RunContextKeys.taskRoot)
    builder.defaultValue(KotlinJpsBuildModifierKotlinJpsBuildModifierClosure1x1)

    // Each launch gets its own channel flow built from the captured task root and that launch's
    // params.
    return TaskModifierLauncherParamsFactory { task, params ->
      channelFlow(KotlinJpsBuildModifierKotlinJpsBuildModifierClosure1x2x1(this, taskRoot, params))
    }
  }
}
