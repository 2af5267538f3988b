// Stand-in for the host's settings: values a user set, by key.
package fleet.common.settings

import fleet.api.FileAddress
import fleet.kernel.rete.Rete

class SettingKey<T>(val name: String)

object Settings {
  private val values = HashMap<String, Any?>()

  fun <T> set(key: SettingKey<T>, value: T?) {
    values[key.name] = value
    Rete.changed()
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> get(key: SettingKey<T>): T? = values[key.name] as T?
}

/** The value set for [key]; settings here apply to every address. */
@Suppress("UNUSED_PARAMETER")
fun <T> querySettingsOrNull(key: SettingKey<T>, address: FileAddress): T? = Settings.get(key)
