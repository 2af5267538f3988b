package fleet.language.kotlin

import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.lang.BaseBraceBlock

/**
 * Each invoke builds a new list bound to parameter-list settings, not call-argument settings.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure37: () -> BaseBraceBlock by { KotlinParensList(
  EditorConfigs::isAlignMultilineParameters,
  EditorConfigs::isContinuationIndentInParameterLists
) }
