// Stand-in for the host's topology: hosts, and the services registered under a key.
package fleet.common.topology

import fleet.kernel.rete.Query
import fleet.kernel.rete.query

open class ServiceKey<T>(val name: String) {
  val registered: MutableList<T> = mutableListOf()
}

data class ServiceHandle<T>(val api: T)

fun <T> ServiceKey<T>.all(): Sequence<ServiceHandle<T>> = registered.toList().asSequence().map(::ServiceHandle)

/** A host, and where it keeps the artifacts it downloads. */
data class Host(val id: String, val downloadsDir: String) {
  companion object {
    fun query(id: String): Query<Host> = query { Host(id, "${System.getProperty("user.home")}/.fleet/downloads") }
  }
}
