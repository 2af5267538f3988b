// Stand-in for the host's database context: bound while the host runs a language's typing handlers.
package com.jetbrains.rhizomedb

import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.withContext

object DbContext {
  private val bound = ThreadLocal.withInitial { false }

  fun isBound(): Boolean = bound.get()

  suspend fun <T> bind(body: suspend () -> T): T = withContext(bound.asContextElement(true)) { body() }
}
