// Stand-in for the host's run protocol: resolving a file that a stack-trace frame names.
package fleet.protocol.run

import fleet.api.FileAddress

interface StacktraceResolverApi {
  suspend fun resolve(fileName: String): FileAddress?
}
