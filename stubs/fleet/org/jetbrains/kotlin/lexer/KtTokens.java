// Stand-in for the host's repackaged copy of the Kotlin compiler's token types: the served compiler's.
package fleet.org.jetbrains.kotlin.lexer;

public interface KtTokens extends org.jetbrains.kotlin.lexer.KtTokens {
}
