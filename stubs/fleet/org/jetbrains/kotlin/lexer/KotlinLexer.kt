// Stand-in for the host's repackaged copy of the Kotlin lexer: the served compiler's.
package fleet.org.jetbrains.kotlin.lexer

typealias KotlinLexer = org.jetbrains.kotlin.lexer.KotlinLexer
