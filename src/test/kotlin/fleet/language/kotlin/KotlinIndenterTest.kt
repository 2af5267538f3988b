package fleet.language.kotlin

import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.toEc4jPath
import fleet.org.jetbrains.kotlin.idea.formatter.lineIndent.KotlinLineIndentProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class KotlinIndenterTest {
  private val cases = """
    |fun f(
    |    a: Int,
    |) = call(
    |    a,
    |) {
    |foo()
    |  }
    |enum class E {
    |
    |  A, B
    |}
    |val w = when (x) {
    |    a
    |-> 1
    |}
    |val s = ""${'"'}
    |      keep
    |""${'"'}
    |fun g() {
    |foo()
    |    val x = list
    |.map { it }
    |}
    """.trimMargin()

  private fun indents(editorconfig: String = "") = document(cases, editorconfig = editorconfig).let { d -> (1..23).map { d.indentOf(it) } }

  @Test
  fun `Kotlin lines get the indent of their case, editorconfig shapes it`() {
    val defaults = indents()
    // lambda body and its brace, enum entry line, arrow after a when entry, raw string line, block line, chained call
    assertEquals(listOf("    ", "", "  ", "        ", "      ", "    ", "        "),
                 listOf(defaults[5], defaults[6], defaults[8], defaults[13], defaults[16], defaults[19], defaults[21]))
    // indent_size = 2 halves the block and lambda indents. With the arrow setting false, the arrow
    // drops from 8 to 4 columns. The chained-call continuation indent raises .map from 8 to 12.
    // The raw-string line keeps its 6 spaces and the empty enum line keeps 2 spaces under both
    // configs.
    val changed = indents("indent_size = 2\nij_kotlin_indent_before_arrow_on_new_line = false\nij_kotlin_continuation_indent_for_chained_calls = true")
    assertEquals(listOf("  ", "", "  ", "    ", "      ", "  ", "            "),
                 listOf(changed[5], changed[6], changed[8], changed[13], changed[16], changed[19], changed[21]))
    // With indent_style = tab and tab_width = 4, the four-column lambda indent becomes one tab.
    assertEquals("\t", indents("indent_style = tab\ntab_width = 4")[5])
  }

  @Test
  fun `editorconfig values map onto the line indent settings, defaults where a key is absent or nothing is set`() {
    // Reads the editorconfig of the document's folder for a .kt path.
    fun settings(editorconfig: String) = document("", editorconfig = editorconfig).let { d ->
      EditorConfigs(d.fileAddress).toKotlinLineIndentSettings(d.fileAddress.toEc4jPath("kt"))
    }
    // assertSame requires that, with no keys set, the DefaultSettings instance itself comes back,
    // not an equal copy.
    assertSame(KotlinLineIndentProvider.DefaultSettings, settings(""))
    val set = settings("ij_kotlin_continuation_indent_in_elvis = true\nij_kotlin_align_multiline_parameters = false")
    assertTrue(set.continuationIndentInElvis)
    assertFalse(set.alignMultilineParameters)
    // A key left out keeps its DefaultSettings value.
    assertEquals(KotlinLineIndentProvider.DefaultSettings.continuationIndentForChainedCalls, set.continuationIndentForChainedCalls)
  }
}
