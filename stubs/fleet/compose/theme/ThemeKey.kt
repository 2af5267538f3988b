// Stand-in for the host's theme keys: a named value of the theme, such as an icon.
package fleet.compose.theme

data class ThemeKey<T>(val id: String)
