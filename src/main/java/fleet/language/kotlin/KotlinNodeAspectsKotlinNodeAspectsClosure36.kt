package fleet.language.kotlin

import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.lang.BaseBraceBlock

/**
 * Each invoke builds a new KotlinParensList bound to the call-argument alignment and indent
 * settings.
 */
object KotlinNodeAspectsKotlinNodeAspectsClosure36: () -> BaseBraceBlock by { KotlinParensList (
  EditorConfigs::isAlignMultilineParametersInCalls,
  EditorConfigs::isContinuationIndentInArgumentLists
) }
