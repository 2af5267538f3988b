package fleet.language.kotlin

import fleet.api.FileAddress
import fleet.frontend.editor.editorconfig.EditorConfigs

/**
 * Operands of an arithmetic, comparison or logical operation align when the editorconfig says so.
 */
object KotlinBinaryExpressionClosure : (EditorConfigs, FileAddress?) -> Boolean by { editorConfig, path ->
  editorConfig.isAlignMultilineBinaryExpression(path)
}
