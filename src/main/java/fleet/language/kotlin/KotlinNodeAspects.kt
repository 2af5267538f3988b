package fleet.language.kotlin

import fleet.ast.CommentNodeAspect
import fleet.com.intellij.psi.tree.TokenSet
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.BraceNodeAspect
import fleet.frontend.lang.CommentNodeType
import fleet.frontend.lang.FoldableNodeAspect
import fleet.frontend.lang.NodeAspectKey
import fleet.frontend.lang.NodeIndentAspect
import fleet.frontend.lang.NodeIndentGuideAspect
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
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.LBRACE), KotlinNodeAspectsKotlinNodeAspectsClosure2)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.RBRACE), KotlinNodeAspectsKotlinNodeAspectsClosure3)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.LPAR), KotlinNodeAspectsKotlinNodeAspectsClosure4)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.RPAR), KotlinNodeAspectsKotlinNodeAspectsClosure5)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.LBRACKET), KotlinNodeAspectsKotlinNodeAspectsClosure6)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.RBRACKET), KotlinNodeAspectsKotlinNodeAspectsClosure7)
  // LT and GT are also comparison operators, so these brace registrations for them cannot assume
  // every '<' or '>' has a partner.
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.LT), KotlinNodeAspectsKotlinNodeAspectsClosure8)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.GT), KotlinNodeAspectsKotlinNodeAspectsClosure9)
  // The "${" and "}" of a long string template entry are paired like braces, so the editor can
  // match the ends of an embedded expression.
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.LONG_TEMPLATE_ENTRY_START), KotlinNodeAspectsKotlinNodeAspectsClosure10)
  register(NodeAspectKey(BraceNodeAspect.Id, KtTokens.LONG_TEMPLATE_ENTRY_END), KotlinNodeAspectsKotlinNodeAspectsClosure11)
  // Only identifier tokens are registered as words, so keywords and operators get no word aspect
  // here.
  register(NodeAspectKey(WordNodeAspect, KtTokens.IDENTIFIER), KotlinNodeAspectsKotlinNodeAspectsClosure12)

  // Declarations that can be presented by name: functions, properties, classes, objects, enum
  // entries, type aliases and scripts.
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.FUN), KotlinNodeAspectsKotlinNodeAspectsClosure13)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.PROPERTY), KotlinNodeAspectsKotlinNodeAspectsClosure14)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.CLASS), KotlinNodeAspectsKotlinNodeAspectsClosure15)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.OBJECT_DECLARATION), KotlinNodeAspectsKotlinNodeAspectsClosure16)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.ENUM_ENTRY), KotlinNodeAspectsKotlinNodeAspectsClosure17)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.SCRIPT), KotlinNodeAspectsKotlinNodeAspectsClosure18)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.SCRIPT_INITIALIZER), KotlinNodeAspectsKotlinNodeAspectsClosure19)
  register(NodeAspectKey(PresentableNodeAspect.Id, KtNodeTypes.TYPEALIAS), KotlinNodeAspectsKotlinNodeAspectsClosure20)

  // BLOCK, CLASS_BODY, lambdas and function literals go through registerDefaultBlock. FUN, TRY and
  // CLASS get their indent and indent guide aspects registered one by one instead.
  registerDefaultBlock(this, KtNodeTypes.BLOCK, KotlinNodeAspectsKotlinNodeAspectsClosure21)
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.FUN), KotlinNodeAspectsKotlinNodeAspectsClosure22)
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.TRY), KotlinNodeAspectsKotlinNodeAspectsClosure23)
  registerDefaultBlock(this, KtNodeTypes.CLASS_BODY, KotlinNodeAspectsKotlinNodeAspectsClosure24)

  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.CLASS), KotlinNodeAspectsKotlinNodeAspectsClosure25)

  registerDefaultBlock(this, KtNodeTypes.LAMBDA_EXPRESSION, KotlinNodeAspectsKotlinNodeAspectsClosure26)
  registerDefaultBlock(this, KtNodeTypes.FUNCTION_LITERAL, KotlinNodeAspectsKotlinNodeAspectsClosure27)
  // Indent guides are registered for exactly the three node types that got a separate indent
  // aspect above.
  register(NodeAspectKey(NodeIndentGuideAspect.Id, KtNodeTypes.FUN), KotlinNodeAspectsKotlinNodeAspectsClosure28)
  register(NodeAspectKey(NodeIndentGuideAspect.Id, KtNodeTypes.TRY), KotlinNodeAspectsKotlinNodeAspectsClosure29)
  register(NodeAspectKey(NodeIndentGuideAspect.Id, KtNodeTypes.CLASS), KotlinNodeAspectsKotlinNodeAspectsClosure30)

  // Only the import list, block and doc comments, and string templates can fold. Line comments are
  // left out, so single-line comments never fold.
  register(NodeAspectKey(FoldableNodeAspect.Id, KtNodeTypes.IMPORT_LIST), KotlinNodeAspectsKotlinNodeAspectsClosure31)
  register(NodeAspectKey(FoldableNodeAspect.Id, KtTokens.BLOCK_COMMENT), KotlinNodeAspectsKotlinNodeAspectsClosure32)
  register(NodeAspectKey(FoldableNodeAspect.Id, KtTokens.DOC_COMMENT), KotlinNodeAspectsKotlinNodeAspectsClosure33)
  register(NodeAspectKey(FoldableNodeAspect.Id, KtNodeTypes.STRING_TEMPLATE), KotlinNodeAspectsKotlinNodeAspectsClosure34)

  // Parenthesized expressions and argument and parameter lists are handled as default blocks, so
  // their contents line up inside the brackets.
  registerDefaultBlock(this, KtNodeTypes.PARENTHESIZED, KotlinNodeAspectsKotlinNodeAspectsClosure35)
  registerDefaultBlock(this, KtNodeTypes.VALUE_ARGUMENT_LIST, KotlinNodeAspectsKotlinNodeAspectsClosure36)
  registerDefaultBlock(this, KtNodeTypes.VALUE_PARAMETER_LIST, KotlinNodeAspectsKotlinNodeAspectsClosure37)

  // Each control-flow construct is a default block, so wrapped conditions and bodies are laid out
  // inside it.
  registerDefaultBlock(this, KtNodeTypes.FOR, KotlinNodeAspectsKotlinNodeAspectsClosure38)
  registerDefaultBlock(this, KtNodeTypes.IF, KotlinNodeAspectsKotlinNodeAspectsClosure39)
  registerDefaultBlock(this, KtNodeTypes.WHEN, KotlinNodeAspectsKotlinNodeAspectsClosure40)
  registerDefaultBlock(this, KtNodeTypes.WHILE, KotlinNodeAspectsKotlinNodeAspectsClosure41)
  registerDefaultBlock(this, KtNodeTypes.DO_WHILE, KotlinNodeAspectsKotlinNodeAspectsClosure42)

  // Expressions that wrap across lines, such as binary, 'as' and 'is' expressions, supertype lists
  // and when entries, get their own indent rules.
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.BINARY_EXPRESSION), KotlinNodeAspectsKotlinNodeAspectsClosure43)
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.BINARY_WITH_TYPE), KotlinNodeAspectsKotlinNodeAspectsClosure44)
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.IS_EXPRESSION), KotlinNodeAspectsKotlinNodeAspectsClosure45)
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.SUPER_TYPE_LIST), KotlinNodeAspectsKotlinNodeAspectsClosure46)
  register(NodeAspectKey(NodeIndentAspect.Id, KtNodeTypes.WHEN_ENTRY), KotlinNodeAspectsKotlinNodeAspectsClosure47)
  registerDefaultBlock(this, KtNodeTypes.PROPERTY_ACCESSOR, KotlinNodeAspectsKotlinNodeAspectsClosure48)
}
