// Stand-in for the host's Kotlin settings.
package fleet.kotlin.common

import fleet.common.settings.SettingKey

val KotlinVersionSettingKey = SettingKey<String>("kotlin.version")
