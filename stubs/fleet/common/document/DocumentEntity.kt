// Stand-in for the host's document entity: a document's address, text and language.
package fleet.common.document

import andel.text.Text
import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId

open class DocumentEntity(val fileAddress: FileAddress?, var text: Text, var language: LanguageId? = null) {
  /** The frontend service of type [T]; services are singletons. */
  inline fun <reified T : Any> frontendSpi(): T = requireNotNull(T::class.objectInstance) { "no service ${T::class}" }
}

class DocumentLocation(val fileAddress: FileAddress)

val DocumentEntity.location: DocumentLocation? get() = fileAddress?.let(::DocumentLocation)
