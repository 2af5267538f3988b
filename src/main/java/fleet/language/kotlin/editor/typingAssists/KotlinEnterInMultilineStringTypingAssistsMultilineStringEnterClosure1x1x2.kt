package fleet.language.kotlin.editor.typingAssists

import andel.editor.TransientEditor
import java.util.concurrent.atomic.AtomicReference

/**
 * Carries the indent and margin of a literal's lines to the caret's line, as the closure for a new literal does.
 */
internal class KotlinEnterInMultilineStringTypingAssistsMultilineStringEnterClosure1x1x2(
  caretOffset: AtomicReference<Long?>,
  indent: Int,
  marginChar: Char?,
  editor: TransientEditor,
  settings: MultilineSettings,
) : () -> Unit by KotlinEnterInMultilineStringTypingAssistsMultilineStringEnterClosure1x1x1(caretOffset, indent, marginChar, editor, settings)
