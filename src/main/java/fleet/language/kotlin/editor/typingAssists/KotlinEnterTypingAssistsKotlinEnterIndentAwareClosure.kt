package fleet.language.kotlin.editor.typingAssists

import fleet.frontend.editor.editorconfig.CommonTypingSettingsKeys
import fleet.frontend.editor.editorconfig.CommonTypingSettingsValues
import fleet.frontend.editor.typing.TypingAssistBuilder
import fleet.frontend.editor.typing.TypingAssistsPriority

internal object KotlinEnterTypingAssistsKotlinEnterIndentAwareClosure : (TypingAssistBuilder.Enter) -> Unit {
  override fun invoke(enter: TypingAssistBuilder.Enter) {
    with(enter) {
      selectionFilter = onlyCaret
      // Lowest priority, so any more specific Enter assist is tried before this one.
      priority = TypingAssistsPriority.MIN
      // Runs only when autoIndent is smart or unset; an unset value counts as smart.
      condition(
        equals(CommonTypingSettingsKeys.autoIndent,
               or(CommonTypingSettingsValues.smart, null)))
      handler(KotlinEnterTypingAssistsKotlinEnterIndentAwareClosure1x1(enter))
    }
  }
}
