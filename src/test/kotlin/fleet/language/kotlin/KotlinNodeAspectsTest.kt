/*
 * Checks the node aspects kotlinNodeAspects registers: brace pairing, folds, indent guides,
 * continuation indents and file structure. Every query goes through one shared AspectsRegistrar,
 * using the root of a freshly parsed document. Continuation indents are read through indentOf,
 * which asks the document's indenter, so editorconfig keys change them.
 */
package fleet.language.kotlin

import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.StructureItem
import fleet.frontend.lang.fileStructure
import fleet.frontend.lang.folds
import fleet.frontend.lang.indentGuides
import fleet.frontend.lang.pairedBrace
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class KotlinNodeAspectsTest {
  /**
   * Built once per test instance; only kotlinNodeAspects fills it.
   */
  private val aspects = AspectsRegistrar().apply { kotlinNodeAspects() }

  /**
   * Finds the brace's occurrence (counted from 0) with offsetOf and asks pairedBrace for the
   * partner node. The partner is rendered as "text@startOffset", or null when there is none.
   */
  private fun pairs(text: String, brace: String, occurrence: Int = 0): String? {
    val document = document(text)
    return aspects.pairedBrace(document.root(), document.offsetOf(brace, occurrence))?.let { it.text.toString() + "@" + it.startOffset }
  }

  @Test
  fun `braces, brackets, parentheses and template entries pair, angle brackets only around types`() {
    // In "fun f() { g(a[0]) }" the "{" at offset 8 pairs with the "}" at offset 18.
    assertEquals("}@18", pairs("fun f() { g(a[0]) }", "{"))
    assertEquals("(@11", pairs("fun f() { g(a[0]) }", ")", 1))
    assertEquals("]@15", pairs("fun f() { g(a[0]) }", "["))
    // The closing brace of a template entry pairs with the whole "${" token at offset 9.
    assertEquals("\${@9", pairs("val s = \"\${a.b}\"", "}"))
    // The outer "<" at offset 11 pairs with the last ">" at 28. The first ">", at 27, pairs with
    // the inner "<" at 15.
    assertEquals(">@28", pairs("val m: List<Map<String, Int>> = f()", "<"))
    assertEquals("<@15", pairs("val m: List<Map<String, Int>> = f()", ">"))
    assertEquals(">@6", pairs("fun <T> f() = 1", "<"))
    assertEquals(">@12", pairs("class Foo <T>", "<"))
    // A space before a type argument list's "<" stops pairing, while type parameter lists pair
    // even after a space. The comparison operators here do not pair.
    assertEquals(null, pairs("val m: List <Int> = f()", "<"))
    assertEquals(null, pairs("val x = a < b && c > d", "<"))
    assertEquals(null, pairs("val x = a < b && c > d", ">"))
  }

  @Test
  fun `folds cover the import list, block and doc comments and raw strings, guides fun, try and class`() {
    val text = "import a.B\nimport c.D\n/* a\n b */\n/** c\n d */\n// e\n// f\nclass C {\n  fun f() {\n    try {\n      g()\n" +
               "    } finally {}\n  }\n}\nval s = \"\"\"\n\"\"\"\nval t = \"x\""
    val document = document(text)
    // Each fold's second element is its placeholder text. The // comments, the class body and the
    // one-line string "x" get no fold.
    assertEquals(listOf("import ...", "/*...*/", "/**...*/", "\"\"\"...\"\"\""), aspects.folds(document.root()).map { it.second })
    assertEquals(listOf("CLASS 8-14", "FUN 9-13", "TRY 10-12"), aspects.indentGuides(document.root()).map { (node, range) ->
      "${node.type} ${text.take(range.start.toInt()).count { it == '\n' }}-${text.take(range.end.toInt()).count { it == '\n' }}"
    })
  }

  @Test
  fun `continuation lines follow the rules of their node`() {
    // Each continuation line here starts at column 0, so the expected widths come from the
    // indenter.
    val text = """
      |fun f() {
      |    val a = x ?:
      |y
      |    val b = first +
      |y
      |    b +=
      |y
      |    val c = p to
      |y
      |    if (x)
      |y
      |    else
      |y
      |}
      |class C :
      |Base()
      |class D : A,
      |B
      |val w = when (x) {
      |    1 ->
      |y
      |}
      |fun g(a: Int,
      |b: Int) = call(
      |1)
      |val p = (
      |a + b)
      |val q: Int
      |    get()
      |= 1
      """.trimMargin()
    val expected = listOf(3 to 12, 5 to 12, 7 to 8, 9 to 12, 11 to 8, 12 to 4, 13 to 8, 16 to 8, 18 to 10, 21 to 8, 24 to 6, 25 to 4, 27 to 8, 30 to 4)
    // A new document is parsed for each line, and each width is compared alongside its line number
    // so a mismatch names the line.
    assertEquals(expected, expected.map { (line, _) -> line to document(text).indentOf(line).length })
    val settings = "ij_kotlin_continuation_indent_in_elvis = false\nij_kotlin_align_multiline_parameters = false\n" +
                   "ij_kotlin_continuation_indent_in_argument_lists = true\nij_kotlin_align_multiline_binary_operation = false"
    val changed = listOf(3 to 8, 5 to 12, 24 to 4, 25 to 8, 27 to 8)
    assertEquals(changed, changed.map { (line, _) -> line to document(text, editorconfig = settings).indentOf(line).length })
  }

  /**
   * Renders the structure tree depth-first, adding two spaces of indent for each nesting level.
   */
  private fun List<StructureItem>.render(): List<String> = flatMap { listOf(it.presentation) + it.children.render().map { c -> "  $c" } }

  @Test
  fun `file structure presents declarations, nested where they can hold children`() {
    val text = "class Shape(val name: String) : Base() {\n  fun area(): Double = 0.0\n  val sides: Int = 0\n" +
               "  fun scale(factor: Int) {\n    val local = 1\n    val handler = { x: Int -> x }\n  }\n  companion object { val one = 1 }\n}\n" +
               "object Registry\nenum class Color { RED, GREEN }\ntypealias Id = String\nval count = 1"
    // The constructor property name and the plain local are not listed, but the lambda-valued
    // local handler is. The companion object's member one appears directly under Shape, with no
    // entry for the companion itself.
    assertEquals(listOf("Shape", "  area(): Double", "  sides: Int", "  scale(factor: Int)", "  handler", "  one", "Registry", "Color",
                        "  RED", "  GREEN", "typealias Id = String", "count"),
                 aspects.fileStructure(document(text).root()).render())
    val script = document("plugins {\n  id(\"x\")\n}\nval version = \"1\"\nfun f() { val local = 1 }", "build.gradle.kts")
    // In a .kts file every item nests under a Script item. The plugins call is listed and the
    // local inside f is not.
    assertEquals(listOf("Script", "  plugins", "  version", "  f()"), aspects.fileStructure(script.root()).render())
  }
}
