/*
 * Bundles species, both parents' colours and split lists, an expected average price and result
 * entries.
 */
package cn.renridor.android

data class CreatePairingRequest(
    val species: String,
    val motherColor: String,
    val fatherColor: String,
    val motherSplits: List<String>,
    val fatherSplits: List<String>,
    val expectedAveragePrice: Double,
    val results: List<PairingResultPayload>,
)
