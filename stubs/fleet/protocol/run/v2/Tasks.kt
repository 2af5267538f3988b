// Stand-in for the host's run protocol: task types and their modifiers.
package fleet.protocol.run.v2

import kotlinx.serialization.KSerializer

class TaskType<T>(val id: String)

data class TaskModifierKind(val id: String)

enum class TaskModifierMode { IMPLICIT, EXPLICIT }

class TaskModifier<T>(val kind: TaskModifierKind, val serializer: KSerializer<T>, val mode: TaskModifierMode)
