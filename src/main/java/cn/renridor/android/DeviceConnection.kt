/*
 * Pairs label and runtime text with a warning flag that defaults to false.
 */
package cn.renridor.android

data class DeviceConnection(
    val label: String,
    val runtime: String,
    val warning: Boolean = false,
)
