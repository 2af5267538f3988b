package fleet.language.kotlin

import andel.text.Text
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.frontend.lang.descendants
import fleet.lang.intellij.common.MarkersIntellijParser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class KotlinLanguageTest {
  /**
   * Builds a bare DocumentEntity with no language set, unlike the shared document helper.
   */
  private fun document(name: String, text: String) = DocumentEntity(FileAddress(name), Text(text))

  private fun types(parser: MarkersIntellijParser, name: String, text: String) =
    parser.parse(text, name).root().descendants().map { it.type.toString() }.toList()

  @Test
  fun `decompiled Kotlin is a class file with a package line without semicolon in its first lines`() {
    // Only a .class name with a "package a" line without a semicolon passes. A .txt name, empty
    // text and a package line after ten newlines all fail, so only the first lines are examined.
    assertTrue(isDecompiledKotlin(document("A.class", "// header\npackage a\nclass A")))
    assertFalse(isDecompiledKotlin(document("A.class", "package a;\nclass A {}")))
    assertFalse(isDecompiledKotlin(document("A.txt", "package a")))
    assertFalse(isDecompiledKotlin(document("A.class", "")))
    assertFalse(isDecompiledKotlin(document("A.class", "\n".repeat(10) + "package a")))
  }

  @Test
  fun `both Kotlin ids are Kotlin, the module id is not`() {
    assertTrue(KotlinId.isKotlinLanguage() && KotlinScriptId.isKotlinLanguage())
    assertFalse(KotlinModuleId.isKotlinLanguage())
  }

  @Test
  fun `each factory parses its kind of text, lazy nodes expanded`() {
    // The lambda and the binary expression inside the function body appear in the list, so lazily
    // parsed blocks are expanded.
    val file = types(createKotlinMarkersParser(), "a.kt", "/** Doc. */\nfun f() { list.map { it + 1 } }")
    assertEquals("FILE", file.first())
    assertTrue(file.containsAll(listOf("KDOC_SECTION", "LAMBDA_EXPRESSION", "BINARY_EXPRESSION")), "$file")
    val script = types(createKotlinScriptMarkerParser(), "build.gradle.kts", "plugins { id(\"x\") }")
    assertEquals("KTS_FILE", script.first())
    assertTrue(script.containsAll(listOf("SCRIPT", "SCRIPT_INITIALIZER", "VALUE_ARGUMENT_LIST")), "$script")
    // The fragment parsers' roots print with a "kotlin." prefix. A code fragment is followed by
    // BLOCK and then PROPERTY, and an expression fragment directly by its expression.
    assertEquals(listOf("kotlin.BLOCK_CODE_FRAGMENT", "BLOCK", "PROPERTY"),
                 types(createKotlinCodeFragmentMarkerParser(), "fragment", "val x = 1\nfoo()").take(3))
    assertEquals(listOf("kotlin.EXPRESSION_CODE_FRAGMENT", "BINARY_EXPRESSION"),
                 types(createKotlinExpressionMarkerParser(), "fragment", "a + b").take(2))
  }

  @Test
  fun `the extender marks soft keywords and declaration names, not identifiers that look alike`() {
    val text = "data class Foo { override fun bar() {} }\nval data = Foo()"
    // Each mark's range is cut back out of the source text. This shows the second "data" is marked
    // as a property name, not as a keyword.
    val marks = createKotlinMarkersParser().parse(text, "a.kt").data.map { text.substring(it.range.start.toInt(), it.range.end.toInt()) to it.kind }
    assertEquals(listOf("data" to "keyword", "Foo" to "class", "override" to "keyword", "bar" to "function", "data" to "property"), marks)
  }
}
