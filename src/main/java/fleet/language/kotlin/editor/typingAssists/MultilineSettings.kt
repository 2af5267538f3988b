package fleet.language.kotlin.editor.typingAssists

import com.jetbrains.rhizomedb.DbContext
import fleet.api.FileAddress
import fleet.com.intellij.psi.codeStyle.IndentOptions
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.lang.intellij.frontend.toIndentOptions

/**
 * Class to record (smart) spaces and indentation settings.
 */
internal class MultilineSettings(typingSettings: TypingSettings, fileAddress: FileAddress?) {
  /**
   * With a bound DbContext the options are resolved from editorconfig as for a ".kt" file.
   */
  private val kotlinIndentOptions: IndentOptions = if (DbContext.isBound()) {
    toIndentOptions(typingSettings.editorConfigs, fileAddress, ".kt")
  } else {
    // Without a bound DbContext, derive the options from the typing settings directly
    toIndentOptions(typingSettings, fileAddress)
  }

  private val useTabs = kotlinIndentOptions.USE_TAB_CHARACTER
  private val tabSize = kotlinIndentOptions.TAB_SIZE
  private val regularIndent = kotlinIndentOptions.INDENT_SIZE

  val marginIndent: Int = regularIndent

  /**
   * Return smart (or canonical) spaces of length "count"
   */
  fun getSmartSpaces(count: Int): String {
    // With tabs, whole tab stops become tabs and the rest spaces: count 10, tabSize 4 gives two
    // tabs and two spaces.
    return if (useTabs) {
      "\t".repeat(count / tabSize) + " ".repeat(count % tabSize)
    }
    else {
      " ".repeat(count)
    }
  }

  /**
   * Return length of indent
   */
  fun indentLength(line: String): Int {
    return if (useTabs) {
      // Only leading tabs followed by spaces are measured; spaces before a tab end the count.
      val tabsCount = line.prefixLength { it == '\t' }
      // Each tab counts as a full tabSize columns, so "\t\t  " with tabSize 4 measures 10.
      val tabsIndent = tabsCount * tabSize
      val spacesIndent = line.substring(tabsCount).prefixLength { it == ' ' }
      tabsIndent + spacesIndent
    }
    else {
      line.prefixLength { it == ' ' }
    }
  }
}
