// Stand-in for the host's repackaged copy of the Kotlin compiler's node types: the served compiler's
// own types, plus the root of a script file, which the compiler does not name.
package fleet.org.jetbrains.kotlin;

import org.jetbrains.kotlin.com.intellij.psi.tree.IFileElementType;
import org.jetbrains.kotlin.idea.KotlinLanguage;

public interface KtNodeTypes extends org.jetbrains.kotlin.KtNodeTypes {
  IFileElementType KTS_FILE = new IFileElementType("KTS_FILE", KotlinLanguage.INSTANCE);
}
