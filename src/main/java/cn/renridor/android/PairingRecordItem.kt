/*
 * Holds one saved pairing: species, both parents' optional colors and splits, results, optional
 * price and creation time.
 */
package cn.renridor.android

data class PairingRecordItem(
    val id: Int,
    val species: String,
    val motherColor: String?,
    val fatherColor: String?,
    val motherSplits: List<String>,
    val fatherSplits: List<String>,
    val results: List<PairingResultPayload>,
    val expectedAveragePrice: Double?,
    val createdAt: Long?
)
