/*
 * Pairs a color name with integer values keyed by gene string.
 */
package cn.renridor.android

data class PairingColor(val name: String, val genes: Map<String, Int>)
