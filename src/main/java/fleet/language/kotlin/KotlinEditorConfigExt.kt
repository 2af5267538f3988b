/*
 * Reads Kotlin-specific IDEA-style editorconfig keys for a file as booleans, falling back to a
 * fixed default when a key is unset.
 */
package fleet.language.kotlin

import fleet.api.FileAddress
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.editor.editorconfig.lookupIdeaLangKey

/**
 * Only a case-insensitive "true" parses as true, so a set value such as yes yields false rather
 * than the default.
 */
fun EditorConfigs.continuationIndentInElvis(path: FileAddress?): Boolean =
  lookupIdeaLangKey("continuation_indent_in_elvis", KotlinId, path)?.toBoolean() ?: true

fun EditorConfigs.isAlignMultilineBinaryExpression(path: FileAddress?): Boolean =
  lookupIdeaLangKey("align_multiline_binary_operation", KotlinId, path)?.toBoolean() ?: true

/**
 * Unlike the alignment keys, the argument and parameter list continuation keys default to false.
 */
fun EditorConfigs.isContinuationIndentInArgumentLists(path: FileAddress?): Boolean =
  lookupIdeaLangKey("continuation_indent_in_argument_lists", KotlinId, path)?.toBoolean() ?: false

fun EditorConfigs.isContinuationIndentInParameterLists(path: FileAddress?): Boolean =
  lookupIdeaLangKey("continuation_indent_in_parameter_lists", KotlinId, path)?.toBoolean() ?: false

/**
 * Both parameter-alignment keys default to true, so alignment stays on unless it is turned off.
 */
fun EditorConfigs.isAlignMultilineParameters(path: FileAddress?): Boolean =
  lookupIdeaLangKey("align_multiline_parameters", KotlinId, path)?.toBoolean() ?: true

fun EditorConfigs.isAlignMultilineParametersInCalls(path: FileAddress?): Boolean =
  lookupIdeaLangKey("align_multiline_parameters_in_calls", KotlinId, path)?.toBoolean() ?: true

/**
 * Reads the indent-before-arrow-on-new-line key, defaulting to true when unset.
 */
fun EditorConfigs.indentBeforeArrow(path: FileAddress?): Boolean =
  lookupIdeaLangKey("indent_before_arrow_on_new_line", KotlinId, path)?.toBoolean() ?: true
