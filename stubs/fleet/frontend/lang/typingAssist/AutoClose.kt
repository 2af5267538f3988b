// Stand-in for the host's bracket auto-closing: types a bracket and, when brace auto-closing is on, its closer.
package fleet.frontend.lang.typingAssist

import andel.editor.TransientEditor
import andel.editor.insert
import andel.editor.insertBeforeCaret
import fleet.frontend.editor.editorconfig.CommonTypingSettingsKeys
import fleet.frontend.editor.editorconfig.getTypingSettings

fun TransientEditor.tryHandleAutoCloseBrace(brace: String, suffix: String = mapOf("(" to ")", "[" to "]", "{" to "}")[brace].orEmpty()) {
  insertBeforeCaret(brace)
  if (document.getTypingSettings()[CommonTypingSettingsKeys.autoCloseBrace] != "no") insert(currentCaret.offset, suffix)
}
