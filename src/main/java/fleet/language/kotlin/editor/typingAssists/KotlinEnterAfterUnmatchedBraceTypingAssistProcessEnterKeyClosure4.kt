package fleet.language.kotlin.editor.typingAssists

import andel.editor.MutableDocument
import fleet.ast.AST
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to getKotlinRBraceOffset
internal object KotlinEnterAfterUnmatchedBraceTypingAssistProcessEnterKeyClosure4 : FunctionReferenceImpl(
  3,
  Class.forName("fleet.language.kotlin.editor.typingAssists.KotlinEnterAfterUnmatchedBraceTypingAssistKt"),
  "getKotlinRBraceOffset",
  "getKotlinRBraceOffset(JLfleet/ast/AST;Landel/editor/MutableDocument;)J",
  1
), Function3<Long, AST<*>, MutableDocument, Any?> {
  /**
   * Arguments are passed straight through in the same order: offset, syntax tree, document. This
   * matches the three-argument JVM signature declared in the constructor.
   */
  override fun invoke(p1: Long, p2: AST<*>, p3: MutableDocument): Long {
    return getKotlinRBraceOffset(p1, p2, p3)
  }
}
