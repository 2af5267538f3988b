package fleet.language.kotlin

import fleet.ast.CommentNodeAspect
import fleet.com.intellij.psi.tree.TokenSet
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.BaseBraceBlock
import fleet.frontend.lang.BraceNodeAspect
import fleet.frontend.lang.CommentNodeType
import fleet.frontend.lang.FoldableNodeAspect
import fleet.frontend.lang.NodeAspectKey
import fleet.frontend.lang.NodeIndentAspect
import fleet.frontend.lang.NodeIndentGuideAspect
import fleet.frontend.lang.NodeIndentGuideType
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.WordNodeAspect
import fleet.frontend.lang.registerDefaultBlock
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * Tokens that may appear between '<' and '>' when that span is a type argument list: whitespace
 * and comments, plus identifiers, dots, commas, variance keywords, star projections, annotations,
 * nested angle brackets and function-type parentheses. Any other token in the span shows the '<'
 * is not a type bracket.
 */
internal val TYPE_TOKENS_INSIDE_ANGLE_BRACKETS = TokenSet.orSet(
  KtTokens.WHITE_SPACE_OR_COMMENT_BIT_SET,
  TokenSet.create(
    KtTokens.IDENTIFIER,
    KtTokens.COMMA,
    KtTokens.AT,
    KtTokens.RBRACKET,
    KtTokens.LBRACKET,
    KtTokens.IN_KEYWORD,
    KtTokens.OUT_KEYWORD,
    KtTokens.MUL,
    KtTokens.COLON,
    KtTokens.COLONCOLON,
    KtTokens.LPAR,
    KtTokens.RPAR,
    KtTokens.CLASS_KEYWORD,
    KtTokens.DOT,
    KtTokens.LT,
    KtTokens.GT
  )
)

fun AspectsRegistrar.kotlinNodeAspects() {
  // Every comment token type gets the same CommentNodeType, so line, block and doc comments share
  // one comment aspect.
  for (it in KtTokens.COMMENTS.types) register(NodeAspectKey(CommentNodeAspect, it)) { CommentNodeType }
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.LBRACE), LBraceFactory)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.RBRACE), RBraceFactory)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.LPAR), LParenFactory)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.RPAR), RParenFactory)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.LBRACKET), LBracketFactory)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.RBRACKET), RBracketFactory)
  // LT and GT are also comparison operators, so these brace registrations for them cannot assume
  // every '<' or '>' has a partner.
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.LT), LABracketFactory)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.GT), RABracketFactory)
  // The "${" and "}" of a long string template entry are paired like braces, so the editor can
  // match the ends of an embedded expression.
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.LONG_TEMPLATE_ENTRY_START), TemplateEntryStartFactory)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.LONG_TEMPLATE_ENTRY_END), TemplateEntryEndFactory)
  // Only identifier tokens are registered as words, so keywords and operators get no word aspect
  // here.
  register(NodeAspectKey(WordNodeAspect, KtTokens.IDENTIFIER), IdentifierWordFactory)

  // Declarations that can be presented by name: functions, properties, classes, objects, enum
  // entries, type aliases and scripts.
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.FUN), FunctionDeclarationFactory)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.PROPERTY), PropertyDeclarationFactory)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.CLASS), ClassDeclarationFactory)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.OBJECT_DECLARATION), ObjectDeclarationFactory)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.ENUM_ENTRY), EnumEntryFactory)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.SCRIPT), ScriptFactory)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.SCRIPT_INITIALIZER), ScriptInitializerFactory)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.TYPEALIAS), TypeAliasDeclarationFactory)

  // BLOCK, CLASS_BODY, lambdas and function literals go through registerDefaultBlock. FUN, TRY and
  // CLASS get their indent and indent guide aspects registered one by one instead.
  registerDefaultBlock(this, KtNodeTypes.BLOCK, BraceBlockFactory)
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.FUN), FunIndentFactory)
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.TRY), TryIndentFactory)
  registerDefaultBlock(this, KtNodeTypes.CLASS_BODY, BraceBlockFactory)

  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.CLASS), ClassIndentFactory)

  registerDefaultBlock(this, KtNodeTypes.LAMBDA_EXPRESSION, BraceBlockFactory)
  registerDefaultBlock(this, KtNodeTypes.FUNCTION_LITERAL, BraceBlockFactory)
  // Indent guides are registered for exactly the three node types that got a separate indent
  // aspect above.
  register(NodeAspectKey(NodeIndentGuideAspect.Id, KtNodeTypes.FUN), FunIndentGuideFactory)
  register(NodeAspectKey(NodeIndentGuideAspect.Id, KtNodeTypes.TRY), TryIndentGuideFactory)
  register(NodeAspectKey(NodeIndentGuideAspect.Id, KtNodeTypes.CLASS), ClassIndentGuideFactory)

  // Only the import list, block and doc comments, and string templates can fold. Line comments are
  // left out, so single-line comments never fold.
  register(NodeAspectKey(FoldableNodeAspect.Id, KtNodeTypes.IMPORT_LIST), ImportListFoldFactory)
  register(NodeAspectKey(FoldableNodeAspect.Id, KtTokens.BLOCK_COMMENT), BlockCommentFoldFactory)
  register(NodeAspectKey(FoldableNodeAspect.Id, KtTokens.DOC_COMMENT), DocCommentFoldFactory)
  register(NodeAspectKey(FoldableNodeAspect.Id, KtNodeTypes.STRING_TEMPLATE), StringTemplateFoldFactory)

  // Parenthesized expressions and argument and parameter lists are handled as default blocks, so
  // their contents line up inside the brackets.
  registerDefaultBlock(this, KtNodeTypes.PARENTHESIZED, ParenthesizedBlockFactory)
  registerDefaultBlock(this, KtNodeTypes.VALUE_ARGUMENT_LIST, ValueArgumentListBlockFactory)
  registerDefaultBlock(this, KtNodeTypes.VALUE_PARAMETER_LIST, ValueParameterListBlockFactory)

  // Each control-flow construct is a default block, so wrapped conditions and bodies are laid out
  // inside it.
  registerDefaultBlock(this, KtNodeTypes.FOR, ForBlockFactory)
  registerDefaultBlock(this, KtNodeTypes.IF, IfBlockFactory)
  registerDefaultBlock(this, KtNodeTypes.WHEN, WhenBlockFactory)
  registerDefaultBlock(this, KtNodeTypes.WHILE, WhileBlockFactory)
  registerDefaultBlock(this, KtNodeTypes.DO_WHILE, DoWhileBlockFactory)

  // Expressions that wrap across lines, such as binary, 'as' and 'is' expressions, supertype lists
  // and when entries, get their own indent rules.
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.BINARY_EXPRESSION), BinaryExpressionIndentFactory)
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.BINARY_WITH_TYPE), BinaryWithTypeIndentFactory)
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.IS_EXPRESSION), IsExpressionIndentFactory)
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.SUPER_TYPE_LIST), SuperTypeListIndentFactory)
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.WHEN_ENTRY), WhenEntryIndentFactory)
  registerDefaultBlock(this, KtNodeTypes.PROPERTY_ACCESSOR, PropertyAccessorBlockFactory)
}

/**
 * Yields LBrace by reference; no new aspect is constructed per call.
 */
object LBraceFactory: () -> BraceNodeAspect by { LBrace }

/**
 * Yields RBrace by reference; no new aspect is constructed per call.
 */
object RBraceFactory: () -> BraceNodeAspect by { RBrace }

/**
 * Yields LParen by reference; no new aspect is constructed per call.
 */
object LParenFactory: () -> BraceNodeAspect by { LParen }

/**
 * Yields RParen by reference; no new aspect is constructed per call.
 */
object RParenFactory: () -> BraceNodeAspect by { RParen }

/**
 * Yields LBracket by reference; no new aspect is constructed per call.
 */
object LBracketFactory: () -> BraceNodeAspect by { LBracket }

/**
 * Yields RBracket by reference; no new aspect is constructed per call.
 */
object RBracketFactory: () -> BraceNodeAspect by { RBracket }

/**
 * Yields LABracket by reference; no new aspect is constructed per call.
 */
object LABracketFactory: () -> BraceNodeAspect by { LABracket }

/**
 * Yields RABracket by reference; no new aspect is constructed per call.
 */
object RABracketFactory: () -> BraceNodeAspect by { RABracket }

/**
 * Each invoke builds the brace of a "${", whose partner is the "}" after it.
 */
object TemplateEntryStartFactory: () -> BraceNodeAspect by { KotlinBrace(KtTokens.LONG_TEMPLATE_ENTRY_START, KtTokens.LONG_TEMPLATE_ENTRY_END, false) }

/**
 * Each invoke builds the brace of a template entry's "}", whose partner is the "${" before it.
 */
object TemplateEntryEndFactory: () -> BraceNodeAspect by { KotlinBrace(KtTokens.LONG_TEMPLATE_ENTRY_END, KtTokens.LONG_TEMPLATE_ENTRY_START, true) }

/**
 * Marks a node as a word.
 */
object IdentifierWordFactory: () -> WordNodeAspect by { WordNodeAspect }

/**
 * Yields FunctionDeclaration by reference.
 */
object FunctionDeclarationFactory: () -> PresentableNodeAspect by { FunctionDeclaration }

/**
 * Yields PropertyDeclaration by reference.
 */
object PropertyDeclarationFactory: () -> PresentableNodeAspect by { PropertyDeclaration }

/**
 * Yields ClassDeclaration by reference.
 */
object ClassDeclarationFactory: () -> PresentableNodeAspect by { ClassDeclaration }

/**
 * Yields ObjectDeclaration by reference.
 */
object ObjectDeclarationFactory: () -> PresentableNodeAspect by { ObjectDeclaration }

/**
 * Yields EnumEntry by reference.
 */
object EnumEntryFactory: () -> PresentableNodeAspect by { EnumEntry }

/**
 * Yields Script by reference.
 */
object ScriptFactory: () -> PresentableNodeAspect by { Script }

/**
 * Yields ScriptInitializer by reference.
 */
object ScriptInitializerFactory: () -> PresentableNodeAspect by { ScriptInitializer }

/**
 * Yields TypeAliasDeclaration by reference.
 */
object TypeAliasDeclarationFactory: () -> PresentableNodeAspect by { TypeAliasDeclaration }

/**
 * Each invoke builds a new curly-brace block without an indent guide. Blocks, class bodies (whose
 * class draws the guide), lambdas and function literals share it.
 */
object BraceBlockFactory: () -> BaseBraceBlock by { KotlinBraceBlock() }

/**
 * Each invoke builds a new block keyed on the fun keyword, with a declaration indent guide.
 */
object FunIndentFactory: () -> NodeIndentAspect by { KotlinBraceBlockLikeExpression(KtTokens.FUN_KEYWORD, NodeIndentGuideType.Declaration) }

/**
 * Each invoke builds a new block keyed on the try keyword, with a regular indent guide.
 */
object TryIndentFactory: () -> NodeIndentAspect by { KotlinBraceBlockLikeExpression(KtTokens.TRY_KEYWORD, NodeIndentGuideType.Regular) }

/**
 * Each invoke constructs a fresh KotlinClass as the indent aspect.
 */
object ClassIndentFactory: () -> NodeIndentAspect by { KotlinClass() }

/**
 * Each invoke builds the same block as the fun indent aspect, for its declaration guide.
 */
object FunIndentGuideFactory: () -> NodeIndentGuideAspect by { KotlinBraceBlockLikeExpression(KtTokens.FUN_KEYWORD, NodeIndentGuideType.Declaration) }

/**
 * Each invoke builds the same block as the try indent aspect, for its regular guide.
 */
object TryIndentGuideFactory: () -> NodeIndentGuideAspect by { KotlinBraceBlockLikeExpression(KtTokens.TRY_KEYWORD, NodeIndentGuideType.Regular) }

/**
 * Each invoke constructs a fresh KotlinClass as the indent guide aspect.
 */
object ClassIndentGuideFactory: () -> NodeIndentGuideAspect by { KotlinClass() }

/**
 * The import list folds to "import ...".
 */
object ImportListFoldFactory: () -> FoldableNodeAspect by { FoldableNodeAspect { "import ..." } }

/**
 * A block comment folds to "/*...*/".
 */
object BlockCommentFoldFactory: () -> FoldableNodeAspect by { FoldableNodeAspect { "/*...*/" } }

/**
 * A doc comment folds to "/**...*/".
 */
object DocCommentFoldFactory: () -> FoldableNodeAspect by { FoldableNodeAspect { "/**...*/" } }

/**
 * Only a raw string folds, to """...""".
 */
object StringTemplateFoldFactory: () -> FoldableNodeAspect by { FoldableNodeAspect { node -> "\"\"\"...\"\"\"".takeIf { node.text.startsWith("\"\"\"") } } }

/**
 * Each invoke constructs a fresh KotlinParenthesizedList.
 */
object ParenthesizedBlockFactory: () -> BaseBraceBlock by { KotlinParenthesizedList() }

/**
 * Each invoke builds a new KotlinParensList bound to the call-argument alignment and indent
 * settings.
 */
object ValueArgumentListBlockFactory: () -> BaseBraceBlock by { KotlinParensList (
  EditorConfigs::isAlignMultilineParametersInCalls,
  EditorConfigs::isContinuationIndentInArgumentLists
) }

/**
 * Each invoke builds a new list bound to parameter-list settings, not call-argument settings.
 */
object ValueParameterListBlockFactory: () -> BaseBraceBlock by { KotlinParensList(
  EditorConfigs::isAlignMultilineParameters,
  EditorConfigs::isContinuationIndentInParameterLists
) }

/**
 * Each invoke builds a new block keyed on the for keyword, with a regular indent guide.
 */
object ForBlockFactory: () -> BaseBraceBlock by { KotlinBraceBlockLikeExpression(KtTokens.FOR_KEYWORD, NodeIndentGuideType.Regular) }

/**
 * Each invoke constructs a fresh KotlinIfExpression, so callers never share its state.
 */
object IfBlockFactory: () -> BaseBraceBlock by { KotlinIfExpression() }

/**
 * Each invoke builds a new block keyed on the when keyword, with a regular indent guide.
 */
object WhenBlockFactory: () -> BaseBraceBlock by { KotlinBraceBlockLikeExpression(KtTokens.WHEN_KEYWORD, NodeIndentGuideType.Regular) }

/**
 * Each invoke builds a new block keyed on the while keyword, with a regular indent guide.
 */
object WhileBlockFactory: () -> BaseBraceBlock by { KotlinBraceBlockLikeExpression(KtTokens.WHILE_KEYWORD, NodeIndentGuideType.Regular) }

/**
 * Each invoke builds a new block keyed on the do keyword, with a regular indent guide.
 */
object DoWhileBlockFactory: () -> BaseBraceBlock by { KotlinBraceBlockLikeExpression(KtTokens.DO_KEYWORD, NodeIndentGuideType.Regular) }

/**
 * Yields KotlinBinaryExpression by reference, the same value as the next two objects.
 */
object BinaryExpressionIndentFactory: () -> NodeIndentAspect by { KotlinBinaryExpression }

/**
 * Yields KotlinBinaryExpression by reference; no new aspect is constructed here.
 */
object BinaryWithTypeIndentFactory: () -> NodeIndentAspect by { KotlinBinaryExpression }

/**
 * Yields KotlinBinaryExpression by reference; no new aspect is constructed here.
 */
object IsExpressionIndentFactory: () -> NodeIndentAspect by { KotlinBinaryExpression }

/**
 * Each invoke constructs a fresh KotlinSuperTypeList as the indent aspect.
 */
object SuperTypeListIndentFactory: () -> NodeIndentAspect by { KotlinSuperTypeList() }

/**
 * Each invoke constructs a fresh KotlinWhenEntry as the indent aspect.
 */
object WhenEntryIndentFactory: () -> NodeIndentAspect by { KotlinWhenEntry() }

/**
 * Each invoke constructs a fresh KotlinPropertyAccessor as the brace block.
 */
object PropertyAccessorBlockFactory: () -> BaseBraceBlock by { KotlinPropertyAccessor() }
