// Stand-in for the host's repackaged copy of the platform's basic token types: the served compiler's.
package fleet.com.intellij.psi;

public interface TokenType extends org.jetbrains.kotlin.com.intellij.psi.TokenType {
}
