/*
 * Checks the Kotlin join-lines handlers on one sample text. joined builds a fresh document, joins
 * line number line with the next line, and returns the text with the caret marked. joinLines takes
 * a 0-based index, hence line - 1. Each case inspects only the joined line.
 */
package fleet.language.kotlin

import andel.editor.TransientEditor
import fleet.frontend.editor.joinLines.joinLines
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class KotlinJoinLinesTest {
  private fun joined(text: String, line: Long) =
    document(text).also { runBlocking { TransientEditor(it).joinLines(line - 1) } }.withCaret()

  @Test
  fun `lists join with one space, a trailing comma goes, statements of a block get a semicolon, others join plainly`() {
    val text = "fun f(a: Int,\n      b: Int) {\n    call(1,\n        2,\n    )\n    foo()\n    bar()\n    foo()\n\n    bar()\n" +
               "    foo()\n    // c\n    bar()\n}\nval x = 1\nval y = 2\n"
    assertEquals(listOf("fun f(a: Int,<caret> b: Int) {", "    call(1,<caret> 2,", "        2<caret>)", "    foo(); <caret>bar()",
                        "    foo()<caret>", "    foo()<caret> // c", "val x = 1<caret> val y = 2"),
                 listOf(1, 3, 4, 6, 8, 11, 15).map { line -> joined(text, line.toLong()).lines()[line - 1] })
  }
}
