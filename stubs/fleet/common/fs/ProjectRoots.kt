// Stand-in for the host's file system view: the project roots (directories with a build file) around an
// address, and the services each root's backend offers.
package fleet.common.fs

import fleet.api.FileAddress
import fleet.common.topology.ServiceHandle
import fleet.common.topology.ServiceKey
import fleet.common.topology.all
import java.io.File

val buildFiles = listOf("pom.xml", "build.gradle.kts", "build.gradle", "settings.gradle.kts", "settings.gradle")

class ProjectRoot(val id: String, val address: FileAddress)

/** The directories from [this] up that hold a build file, nearest first. */
fun FileAddress.findProjectRoots(): List<ProjectRoot> =
  generateSequence(File(path).absoluteFile) { it.parentFile }.filter { dir -> buildFiles.any { File(dir, it).isFile } }
    .map { ProjectRoot(it.path, FileAddress(it.path, hostId)) }.toList()

@Suppress("UNUSED_PARAMETER")
fun <T> projectServices(service: ServiceKey<T>, root: ProjectRoot): List<ServiceHandle<T>> = service.all().toList()
