// Stand-in for the host's workspace service: invoking it gives the coroutine context work on the workspace runs in.
package fleet.frontend

import kotlin.coroutines.CoroutineContext

object Workspace : CoroutineContext.Element {
  object Key : CoroutineContext.Key<Workspace>
  override val key: CoroutineContext.Key<*> get() = Key
  operator fun invoke(): CoroutineContext = this
}
