// Stand-in for the host's artifact downloads: entries a task asks the host to fetch, and where the host
// keeps them. Nothing is fetched here.
package fleet.common.run.api.v2.internal

import fleet.common.run.api.v2.LauncherParams
import fleet.common.topology.Host

object DownloadArtifacts {
  /** An artifact at [url]; an [unpack]ed one is kept as a directory. */
  data class Entry(val name: String, val version: String, val url: String, val unpack: Boolean)
}

class ExpectedPath(val path: List<String>)

fun DownloadArtifacts.Entry.expectedPath(host: Host): ExpectedPath =
  ExpectedPath(listOf("${host.downloadsDir}/$name/$version/" + if (unpack) "$name-$version" else url.substringAfterLast('/')))

fun LauncherParams.withDownloadArtifacts(vararg entries: DownloadArtifacts.Entry): LauncherParams =
  LauncherParams(modifiers, downloads + entries)
