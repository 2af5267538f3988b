// Stand-in for the host's repackaged copy of ec4j's path type: the served ec4j-core's.
package fleet.editorconfig.model

typealias Ec4jPath = org.ec4j.core.model.Ec4jPath
