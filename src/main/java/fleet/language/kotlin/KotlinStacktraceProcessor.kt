/*
 * Recognises stack-trace frames in run output and resolves them through the single registered
 * Kotlin stack-trace resolver, if there is one.
 */
package fleet.language.kotlin

import fleet.common.topology.all
import fleet.frontend.run.api.pty.StacktraceMarkupProcessor
import fleet.kotlin.protocol.KotlinStacktraceResolverApi
import fleet.protocol.run.StacktraceResolverApi

class KotlinStacktraceProcessor : StacktraceMarkupProcessor() {

    override val markupDataPriority: Int = 10

    /**
     * `at pkg.Foo.bar(Foo.kt:12)` captures `Foo.kt:12` as ref and `:12` as lineNumber. `(Foo.kt)`
     * captures a ref with no lineNumber.
     */
    override val stacktraceLinePattern: Regex = Regex("at \\S+\\((?<ref>[^:\\s]+?(?<lineNumber>:\\d+)?)\\)")

    override fun getResolver(): StacktraceResolverApi? {
        val services = KotlinStacktraceResolverApi.all().toList()
        // More than one registered resolver is an error, none is allowed
        require(services.size <= 1) {
            "Collection contains more than one matching element: ${services[0]}, ${services[1]}"
        }
        // Null when no resolver is registered.
        return services.singleOrNull()?.api
    }
}
