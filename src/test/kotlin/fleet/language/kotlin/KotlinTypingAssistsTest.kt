/*
 * Checks Kotlin typing assists under an empty editorconfig. It covers bracket and quote pairing
 * and stepping over, comment closing with doc stubs, and the two quote handlers' literal lookup.
 * check compares all cases in one assertion. Each case starts from text with a <caret> marker and
 * types its inputs in turn, "\n" as Enter.
 */
package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.leafByOffset
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class KotlinTypingAssistsTest {
  private fun check(vararg cases: Pair<List<String>, String>) =
    assertEquals(cases.map { it.second }, cases.map { (typing, _) -> typed(typing[0], *typing.drop(1).toTypedArray()) })

  @Test
  fun `brackets pair where their rules allow and step over where rightIf allows`() = check(
    listOf("val x = <caret>\n", "(") to "val x = (<caret>)\n",
    listOf("val y = b<caret>c\n", "[") to "val y = b[<caret>c\n",
    listOf("val y = <caret> c\n", "[") to "val y = [<caret>] c\n",
    listOf("foo(bar(<caret>))", "{") to "foo(bar({<caret>}))",
    listOf("foo(<caret>)\n", "{", "}") to "foo({}<caret>)\n",
    listOf("foo(<caret>)\n", "{", "\n") to "foo({\n    <caret>\n})\n",
    listOf("foo(<caret>)\n}", "{") to "foo({<caret>)\n}",
    listOf("fun f() <caret>\nfoo()\n", "{") to "fun f() {<caret>\n    foo()\n",
    listOf("val x = <caret>", "(", ")", ")") to "val x = ())<caret>",
  )

  @Test
  fun `quotes pair outside strings and words, and step over their closing quote`() = check(
    listOf("val s = <caret>", "\"", "a", "\"") to "val s = \"a\"<caret>",
    listOf("val s = a<caret>", "\"") to "val s = a\"<caret>",
    listOf("val s = \"ab<caret>", "\"") to "val s = \"ab\"<caret>",
    listOf("val s = <caret>}", "\"") to "val s = \"<caret>}",
    listOf("val c = <caret>", "'", "a", "'") to "val c = 'a'<caret>",
    listOf("val c = <caret>x", "'") to "val c = '<caret>x",
  )

  @Test
  fun `comments get their closing, a doc comment its stub for the declaration after it`() = check(
    listOf("<caret>", "/*") to "/*<caret>*/",
    listOf("<caret>", "/**", "/") to "/**/<caret>",
    listOf("<caret>\nfun f(a: Int, b: Int): String = \"\"", "/**", "\n") to
      "/**\n * <caret>\n * @param a\n * @param b\n * @return\n */        \nfun f(a: Int, b: Int): String = \"\"",
    listOf("<caret>\nclass C(val x: Int)", "/**", "\n") to "/**\n * <caret>\n * @param x\n */        \nclass C(val x: Int)",
    listOf("<caret>\nfun g(): Unit {}", "/**", "\n") to "/**\n * <caret>\n */        \nfun g(): Unit {}",
    listOf("<caret>", "/**", "\n") to "/**\n * <caret>\n */        ",
  )

  @Test
  fun `quote handlers find a character literal and the outermost string template`() {
    // The "b" sits inside a template entry of the outer string.
    val text = "val c = 'x'\nval s = \"a\${\"b\"}c\""
    val root = document(text).root()
    val char = root.leafByOffset(text.indexOf('x').toLong())!!
    // Handler 0 finds character literals and handler 1 finds strings. From a leaf inside the
    // nested "b", handler 1 returns the whole outer string and handler 0 returns null.
    assertEquals("'x'", kotlinQuoteHandlers[0].getLiteral(char)?.text.toString())
    val inner = root.leafByOffset(text.indexOf('b').toLong())!!
    assertEquals("\"a\${\"b\"}c\"", kotlinQuoteHandlers[1].getLiteral(inner)?.text.toString())
    assertEquals(null, kotlinQuoteHandlers[0].getLiteral(inner))
  }
}
