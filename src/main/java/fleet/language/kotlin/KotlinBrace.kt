package fleet.language.kotlin

import fleet.frontend.lang.BraceNodeAspect
import fleet.org.jetbrains.kotlin.lexer.KtTokens

/**
 * A Kotlin brace: its token type, the type of its partner, and whether the partner lies before it.
 */
open class KotlinBrace(override val brace: Any, override val partner: Any, override val searchBackward: Boolean) : BraceNodeAspect

object LBrace : KotlinBrace(KtTokens.LBRACE, KtTokens.RBRACE, false)

/**
 * A closing bracket looks backward for its opener; each pair is declared from both ends so
 * matching starts from either bracket.
 */
object RBrace : KotlinBrace(KtTokens.RBRACE, KtTokens.LBRACE, true)

object LParen : KotlinBrace(KtTokens.LPAR, KtTokens.RPAR, false)

object RParen : KotlinBrace(KtTokens.RPAR, KtTokens.LPAR, true)

object LBracket : KotlinBrace(KtTokens.LBRACKET, KtTokens.RBRACKET, false)

object RBracket : KotlinBrace(KtTokens.RBRACKET, KtTokens.LBRACKET, true)
