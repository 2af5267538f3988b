package fleet.language.kotlin.editor.typingAssists

/**
 * An indent is made of spaces and tabs.
 */
internal object KotlinEnterInMultilineStringTypingAssistsMultilineStringEnterIndentInPreviousLineClosure1x1x1 : (Char) -> Boolean {
  override fun invoke(c: Char): Boolean = c == ' ' || c == '\t'
}
