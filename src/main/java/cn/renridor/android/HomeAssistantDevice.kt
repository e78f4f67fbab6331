/*
 * Describes one entity by non-null id, name and type strings, with an optional icon.
 */
package cn.renridor.android

data class HomeAssistantDevice(
    val entityId: String,
    val name: String,
    val deviceType: String,
    val icon: String?
)
