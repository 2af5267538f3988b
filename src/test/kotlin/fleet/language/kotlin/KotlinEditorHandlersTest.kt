/*
 * Checks the Kotlin typing and Enter handlers by typing inputs into documents and comparing the
 * resulting text and caret. Each case pairs a list with the expected text: the list holds the
 * starting text with a <caret> marker, then the inputs, where "\n" means Enter. check runs all
 * cases under one editorconfig and compares the whole lists, so a failure shows every case's
 * result at once.
 */
package fleet.language.kotlin

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class KotlinEditorHandlersTest {
  /**
   * editorconfig is written under [*] into the new folder's .editorconfig before the document is
   * built. Because cases is vararg, the config must be passed by position even when it is empty.
   */
  private fun check(editorconfig: String = "", vararg cases: Pair<List<String>, String>) =
    assertEquals(cases.map { it.second }, cases.map { (typing, _) -> typed(typing[0], *typing.drop(1).toTypedArray(), editorconfig = editorconfig) })

  /**
   * A dot that starts a line gets a four-space continuation indent. A dot after text on its line,
   * or on a line after a comment line, leaves the indent unchanged. The parenthesis after get
   * moves the accessor line to the property's indent.
   */
  @Test
  fun `a dot that starts a line and a parenthesis after an accessor re-indent their line`() = check("",
    listOf("val x = list\n<caret>\n", ".") to "val x = list\n    .<caret>\n",
    listOf("val x = list<caret>\n", ".") to "val x = list.<caret>\n",
    listOf("val x = 1\n// list\n<caret>// end\n", ".") to "val x = 1\n// list\n.<caret>// end\n",
    listOf("class A {\n    val q: Int\nget<caret> = 1\n}", "(") to "class A {\n    val q: Int\n    get(<caret> = 1\n}",
  )

  @Test
  fun `Enter after an unmatched brace closes it where the Kotlin rule says`() {
    // In the when case the brace lands before "-> 1", splitting the entry, while after while
    // (true) it goes after the whole entry. In the if cases a brace is added when the next line
    // sits at the if's own indent, and no brace is added when a matching "}" already exists.
    check("",
      listOf("fun f() {\n    list.map {<caret>it + 1\n", "\n") to "fun f() {\n    list.map {\n        <caret>it + 1\n    }\n",
      listOf("fun f() {\n    val x = when {<caret>a -> 1\n", "\n") to "fun f() {\n    val x = when {\n        <caret>a\n    } -> 1\n",
      listOf("fun f() {\n    while (true) when {<caret>a -> 1\n", "\n") to "fun f() {\n    while (true) when {\n        <caret>a -> 1\n    }\n",
      listOf("fun f() {\n    val x = 1<caret>\n}", "\n") to "fun f() {\n    val x = 1\n    <caret>\n}",
      listOf("fun f() {\n    if (a) {<caret>\n    b()\n}\n", "\n") to "fun f() {\n    if (a) {\n        <caret>\n    }\n    b()\n}\n",
      listOf("fun f() {\n    if (a) {<caret>\n    }\n}\n", "\n") to "fun f() {\n    if (a) {\n        <caret>\n    }\n}\n",
    )
    // With auto_close_brace = no and auto_indent = none, Enter only breaks the line: no brace and
    // no indent.
    check("auto_close_brace = no\nauto_indent = none",
      listOf("fun f() {\n    list.map {<caret>it + 1\n", "\n") to "fun f() {\n    list.map {\n<caret>it + 1\n",
    )
  }

  @Test
  fun `Enter in a raw string keeps indent and margin, and makes a one-line string trim them`() {
    // Enter right after the opening quotes adds trimIndent. Enter mid-line adds a | margin plus
    // trimMargin, while an existing trimMargin("#") or a leading # makes # the margin. At the
    // string's end the closing quotes move to their own line. Inside an existing trimMargin or
    // trimIndent string, the new line copies the margin or indent. Between parentheses, the
    // closing parenthesis gets its own margin line.
    check("",
      listOf("val s = \"\"\"<caret>abc\"\"\"", "\n") to "val s = \"\"\"\n    <caret>abc\"\"\".trimIndent()",
      listOf("val s = \"\"\"ab<caret> c\"\"\"", "\n") to "val s = \"\"\"ab\n    |<caret> c\"\"\".trimMargin()",
      listOf("val s = \"\"\"ab<caret>c\"\"\".trimMargin(\"#\")", "\n") to "val s = \"\"\"ab\n    #<caret>c\"\"\".trimMargin(\"#\")",
      listOf("val s = \"\"\"#ab<caret>c\"\"\"", "\n") to "val s = \"\"\"#ab\n    #<caret>c\"\"\".trimMargin(\"#\")",
      listOf("val s = \"\"\"abc<caret>\"\"\"", "\n") to "val s = \"\"\"abc\n    |<caret>\n\"\"\".trimMargin()",
      listOf("val s = \"\"\"\n    |one<caret>\n\"\"\".trimMargin()", "\n") to "val s = \"\"\"\n    |one\n    |<caret>\n\"\"\".trimMargin()",
      listOf("val s = \"\"\"\n    one<caret>\n\"\"\".trimIndent()", "\n") to "val s = \"\"\"\n    one\n    <caret>\n\"\"\".trimIndent()",
      listOf("val s = \"\"\"\n  |  x(<caret>)\n\"\"\".trimMargin()", "\n") to "val s = \"\"\"\n  |  x(\n  |      <caret>\n  |  )\n\"\"\".trimMargin()",
    )
    // With tab indentation, a tab comes before the margin character.
    check("indent_style = tab\ntab_width = 4\nindent_size = 4",
      listOf("val s = \"\"\"ab<caret>c\"\"\"", "\n") to "val s = \"\"\"ab\n\t|<caret>c\"\"\".trimMargin()",
    )
  }
}
