package fleet.language.kotlin.joinLines

import andel.editor.TransientEditor
import fleet.frontend.editor.joinLines.JoinLinesHandler

/**
 * Base of the Kotlin join-lines handlers.
 */
abstract class AbstractKotlinJoinLinesHandler : JoinLinesHandler {
  abstract override suspend fun TransientEditor.beforeBreaksDeletion(beforeBreakOffset: Long, afterBreakOffset: Long): Boolean
}
