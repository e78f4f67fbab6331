/*
 * Public value with the same fields as PairingResult, except the probability is named prob; both
 * notes default to null.
 */
package cn.renridor.android

data class PairingResultPayload(
    val label: String,
    val prob: Double,
    val geneSummary: String? = null,
    val marketNote: String? = null
)
