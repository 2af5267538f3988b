// Stand-in for the host's Java run support: the JVM run task type and the JPS build extensions that
// its Java modifier puts into the launcher params.
package fleet.java.common.v2

import fleet.common.run.api.v2.LauncherModifierID
import fleet.protocol.run.v2.TaskType

/** A jar or directory JPS loads, handed to it under [systemProperty] when one is named. */
data class JpsBuildExtension(val classpath: String, val systemProperty: String? = null)

data class JpsBuildExtensions(val extensions: Map<String, JpsBuildExtension>)

val JpsBuildExtensionLauncherModifierID = LauncherModifierID<JpsBuildExtensions>("jps-build-extensions")

val JvmRunTaskType = TaskType<Unit>("jvm")
