/*
 * Holds one pairing outcome: a label, its probability, and optional gene and market notes.
 */
package cn.renridor.android

internal data class PairingResult(
    val label: String,
    val probability: Double,
    val geneSummary: String? = null,
    val marketNote: String? = null
)
