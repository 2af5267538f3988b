package fleet.language.kotlin

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.IconKeys
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object PropertyDeclaration : KotlinDeclaration() {
    override fun presentation(node: SyntaxNode): String? {
        // Reuses FunctionDeclaration's identifier and type lookups, and a property without an
        // identifier is not presented. With a type node, `val count: Int` shows as `count: Int`;
        // without one it shows just `count`.
        val declarationNode = FunctionDeclaration.id(node) ?: return null
        val declarationName = declarationNode.text
        return if (FunctionDeclaration.type(node) == null) {
            "$declarationName"
        } else {
            "$declarationName: ${FunctionDeclaration.type(node)?.text}"
        }
    }

    override fun icon(node: SyntaxNode): ThemeKey<String> = IconKeys.Nodes.property

    override fun isFileStructureElement(node: SyntaxNode): Boolean {
        // Top-level properties and members of classes or objects always appear. Inside a block, a
        // property appears when the block belongs to a script or when the property has a lambda
        // expression as a direct child. Under any other parent, it appears only when such a lambda
        // child is present.
        return when (node.parent()?.type) {
            KtNodeTypes.KT_FILE, KtNodeTypes.KTS_FILE -> true
            KtNodeTypes.BLOCK -> node.parent()?.parent()?.type == KtNodeTypes.SCRIPT ||
                    node.children().any { it.type == KtNodeTypes.LAMBDA_EXPRESSION }
            KtNodeTypes.CLASS_BODY, KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION -> true
            else -> node.children().any { it.type == KtNodeTypes.LAMBDA_EXPRESSION }
        }
    }
}
