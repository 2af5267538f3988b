// Stand-in for the host's reactive queries: a query's value is computed again whenever the host's state changes.
package fleet.kernel.rete

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.first as firstValue

object Rete {
  val revision = MutableStateFlow(0L)

  fun changed() {
    revision.value++
  }
}

class Query<T>(internal val compute: () -> T)

fun <T> query(compute: () -> T): Query<T> = Query(compute)

fun <T> Query<T>.asValuesFlow(): Flow<T> = Rete.revision.map { compute() }.distinctUntilChanged()

suspend fun <T> Query<T>.first(): T = asValuesFlow().firstValue()
