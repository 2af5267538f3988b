// Stand-in for the host's icon keys that languages name.
package fleet.frontend.icons

import fleet.compose.theme.ThemeKey

object IconKeys {
  object Nodes {
    val `class` = ThemeKey<String>("nodes.class")
    val enum = ThemeKey<String>("nodes.enum")
    val function = ThemeKey<String>("nodes.function")
    val `object` = ThemeKey<String>("nodes.object")
    val property = ThemeKey<String>("nodes.property")
    val type = ThemeKey<String>("nodes.type")
  }

  object FileTypes {
    val gradle = ThemeKey<String>("fileTypes.gradle")
    val less = ThemeKey<String>("fileTypes.less")
  }
}
