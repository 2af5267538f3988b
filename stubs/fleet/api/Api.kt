// Stand-in for the host's file addresses (fleet.api): a path on a host.
package fleet.api

data class FileAddress(val path: String, val hostId: String = "local")

val FileAddress.extension: String get() = path.substringAfterLast('/').substringAfterLast('.', "")
