// Stand-in for the host's document kinds (fleet.api): language ids and media types.
package fleet.api.workspace.document

data class LanguageId(val id: String)

data class MediaType(val type: String, val subtype: String)
