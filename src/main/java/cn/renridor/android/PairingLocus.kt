/*
 * Holds one locus's display label, type string and incomplete flag.
 */
package cn.renridor.android

data class PairingLocus(
    val label: String,
    val type: String,
    val incomplete: Boolean
)
