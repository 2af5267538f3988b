package fleet.language.kotlin

import fleet.api.FileAddress
import fleet.frontend.editor.editorconfig.EditorConfigs

/**
 * Unless the caller says otherwise, a list's first element gets a normal indent, not a continuation one.
 */
object KotlinParensListClosure : (EditorConfigs, FileAddress?) -> Boolean by { _, _ -> false }
