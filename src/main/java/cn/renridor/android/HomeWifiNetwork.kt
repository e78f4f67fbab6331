/*
 * Holds one Wi-Fi choice: its name, signal level, frequency and optional capability text.
 */
package cn.renridor.android

data class HomeWifiNetwork(val ssid: String, val signal: Int, val frequency: Int, val capabilities: String = "")
