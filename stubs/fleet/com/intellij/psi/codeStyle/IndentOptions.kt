// Stand-in for the host's repackaged copy of the platform's indent options.
package fleet.com.intellij.psi.codeStyle

/**
 * All options are fixed at construction here, unlike the platform's IndentOptions, whose public
 * fields can be set later.
 */
@Suppress("PropertyName")
class IndentOptions(val USE_TAB_CHARACTER: Boolean, val TAB_SIZE: Int, val INDENT_SIZE: Int, val CONTINUATION_INDENT_SIZE: Int)
