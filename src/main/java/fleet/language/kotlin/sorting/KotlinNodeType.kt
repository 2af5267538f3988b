/*
 * Turns Kotlin syntax-tree element types into string names, but only for a fixed set of element
 * types; any other type becomes the single fallback name NONE. The allowed types live in one set.
 * The full list of names a caller can receive is built from that set, and the mapping method
 * checks the same set. Both use the element type's toString() as its name, so the names and the
 * mapping always stay in step with the set.
 */
package fleet.language.kotlin.sorting

import fleet.com.intellij.psi.tree.IElementType
import fleet.org.jetbrains.kotlin.KtNodeTypes

/**
 * As a Kotlin object, the set and the list of names below are built once, the first time the
 * object is accessed, and every caller shares them.
 */
object KotlinNodeType {

    /**
     * Fallback name returned for any element type outside allNodes. It is also added to
     * allPossibleValues, so every name that asVerifiedNodeName can return appears in that set.
     */
    const val NONE: String = "NONE"

    /**
     * Membership is checked with set equality on IElementType instances. Adding or removing an
     * entry here changes both allPossibleValues and what asVerifiedNodeName returns, with no other
     * edits needed. Listing an entry twice has no effect, because setOf drops duplicates.
     */
    private val allNodes: Set<IElementType> = setOf(
        KtNodeTypes.KT_FILE,
        KtNodeTypes.KTS_FILE,
        KtNodeTypes.CLASS,
        KtNodeTypes.FUN,
        KtNodeTypes.PROPERTY,
        KtNodeTypes.DESTRUCTURING_DECLARATION,
        KtNodeTypes.DESTRUCTURING_DECLARATION_ENTRY,
        KtNodeTypes.OBJECT_DECLARATION,
        KtNodeTypes.TYPEALIAS,
        KtNodeTypes.ENUM_ENTRY,
        KtNodeTypes.CLASS_INITIALIZER,
        KtNodeTypes.SCRIPT_INITIALIZER,
        KtNodeTypes.SECONDARY_CONSTRUCTOR,
        KtNodeTypes.PRIMARY_CONSTRUCTOR,
        KtNodeTypes.CONTEXT_RECEIVER,
        KtNodeTypes.CONTEXT_RECEIVER_LIST,
        KtNodeTypes.TYPE_PARAMETER_LIST,
        KtNodeTypes.TYPE_PARAMETER,
        KtNodeTypes.SUPER_TYPE_LIST,
        KtNodeTypes.DELEGATED_SUPER_TYPE_ENTRY,
        KtNodeTypes.SUPER_TYPE_CALL_ENTRY,
        KtNodeTypes.SUPER_TYPE_ENTRY,
        KtNodeTypes.PROPERTY_DELEGATE,
        KtNodeTypes.CONSTRUCTOR_CALLEE,
        KtNodeTypes.VALUE_PARAMETER_LIST,
        KtNodeTypes.VALUE_PARAMETER,
        KtNodeTypes.CLASS_BODY,
        KtNodeTypes.IMPORT_LIST,
        KtNodeTypes.FILE_ANNOTATION_LIST,
        KtNodeTypes.IMPORT_DIRECTIVE,
        KtNodeTypes.IMPORT_ALIAS,
        KtNodeTypes.MODIFIER_LIST,
        KtNodeTypes.ANNOTATION,
        KtNodeTypes.ANNOTATION_ENTRY,
        KtNodeTypes.ANNOTATION_TARGET,
        KtNodeTypes.TYPE_ARGUMENT_LIST,
        KtNodeTypes.VALUE_ARGUMENT_LIST,
        KtNodeTypes.VALUE_ARGUMENT,
        KtNodeTypes.CONTRACT_EFFECT_LIST,
        KtNodeTypes.CONTRACT_EFFECT,
        KtNodeTypes.LAMBDA_ARGUMENT,
        KtNodeTypes.VALUE_ARGUMENT_NAME,
        KtNodeTypes.TYPE_REFERENCE,
        KtNodeTypes.USER_TYPE,
        KtNodeTypes.DYNAMIC_TYPE,
        KtNodeTypes.FUNCTION_TYPE,
        KtNodeTypes.FUNCTION_TYPE_RECEIVER,
        KtNodeTypes.NULLABLE_TYPE,
        KtNodeTypes.INTERSECTION_TYPE,
        KtNodeTypes.TYPE_PROJECTION,
        KtNodeTypes.PROPERTY_ACCESSOR,
        KtNodeTypes.BACKING_FIELD,
        KtNodeTypes.INITIALIZER_LIST,
        KtNodeTypes.TYPE_CONSTRAINT_LIST,
        KtNodeTypes.TYPE_CONSTRAINT,
        KtNodeTypes.CONSTRUCTOR_DELEGATION_CALL,
        KtNodeTypes.CONSTRUCTOR_DELEGATION_REFERENCE,
        KtNodeTypes.NULL,
        KtNodeTypes.BOOLEAN_CONSTANT,
        KtNodeTypes.FLOAT_CONSTANT,
        KtNodeTypes.CHARACTER_CONSTANT,
        KtNodeTypes.INTEGER_CONSTANT,
        KtNodeTypes.STRING_TEMPLATE,
        KtNodeTypes.LONG_STRING_TEMPLATE_ENTRY,
        KtNodeTypes.SHORT_STRING_TEMPLATE_ENTRY,
        KtNodeTypes.LITERAL_STRING_TEMPLATE_ENTRY,
        KtNodeTypes.ESCAPE_STRING_TEMPLATE_ENTRY,
        KtNodeTypes.PARENTHESIZED,
        KtNodeTypes.RETURN,
        KtNodeTypes.THROW,
        KtNodeTypes.CONTINUE,
        KtNodeTypes.BREAK,
        KtNodeTypes.IF,
        KtNodeTypes.CONDITION,
        KtNodeTypes.THEN,
        KtNodeTypes.ELSE,
        KtNodeTypes.TRY,
        KtNodeTypes.CATCH,
        KtNodeTypes.FINALLY,
        KtNodeTypes.FOR,
        KtNodeTypes.WHILE,
        KtNodeTypes.DO_WHILE,
        KtNodeTypes.LOOP_RANGE,
        KtNodeTypes.BODY,
        KtNodeTypes.BLOCK,
        KtNodeTypes.LAMBDA_EXPRESSION,
        KtNodeTypes.FUNCTION_LITERAL,
        KtNodeTypes.ANNOTATED_EXPRESSION,
        KtNodeTypes.REFERENCE_EXPRESSION,
        KtNodeTypes.ENUM_ENTRY_SUPERCLASS_REFERENCE_EXPRESSION,
        KtNodeTypes.OPERATION_REFERENCE,
        KtNodeTypes.LABEL,
        KtNodeTypes.LABEL_QUALIFIER,
        KtNodeTypes.THIS_EXPRESSION,
        KtNodeTypes.SUPER_EXPRESSION,
        KtNodeTypes.BINARY_EXPRESSION,
        KtNodeTypes.BINARY_WITH_TYPE,
        KtNodeTypes.IS_EXPRESSION,
        KtNodeTypes.PREFIX_EXPRESSION,
        KtNodeTypes.POSTFIX_EXPRESSION,
        KtNodeTypes.LABELED_EXPRESSION,
        KtNodeTypes.CALL_EXPRESSION,
        KtNodeTypes.ARRAY_ACCESS_EXPRESSION,
        KtNodeTypes.INDICES,
        KtNodeTypes.DOT_QUALIFIED_EXPRESSION,
        KtNodeTypes.CALLABLE_REFERENCE_EXPRESSION,
        KtNodeTypes.CLASS_LITERAL_EXPRESSION,
        KtNodeTypes.SAFE_ACCESS_EXPRESSION,
        KtNodeTypes.OBJECT_LITERAL,
        KtNodeTypes.WHEN,
        KtNodeTypes.WHEN_ENTRY,
        KtNodeTypes.WHEN_CONDITION_IN_RANGE,
        KtNodeTypes.WHEN_CONDITION_IS_PATTERN,
        KtNodeTypes.WHEN_CONDITION_EXPRESSION,
        KtNodeTypes.COLLECTION_LITERAL_EXPRESSION,
        KtNodeTypes.PACKAGE_DIRECTIVE,
        KtNodeTypes.SCRIPT,
        KtNodeTypes.TYPE_CODE_FRAGMENT,
        KtNodeTypes.EXPRESSION_CODE_FRAGMENT,
        KtNodeTypes.BLOCK_CODE_FRAGMENT,
    )

    /**
     * Built from allNodes plus NONE. If every listed type has a distinct name, N listed types give
     * N + 1 strings. Two types with the same toString() would give only one string, and listing
     * order does not matter because the result is a set.
     */
    val allPossibleValues: Set<String> = allNodes.map { it.toString() }.plus(NONE).toSet()

    fun asVerifiedNodeName(element: IElementType): String {
        // For example, KtNodeTypes.FUN is in allNodes, so it returns FUN's own toString() value.
        // An element type that is not listed, such as a lexer token type, returns NONE instead of
        // its own name.
        return if (allNodes.contains(element)) element.toString() else NONE
    }
}
