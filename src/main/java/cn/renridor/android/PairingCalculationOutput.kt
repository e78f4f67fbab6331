/*
 * Holds pairing results as one combined list plus separate male and female lists.
 */
package cn.renridor.android

internal data class PairingCalculationOutput(val results: List<PairingResult>, val male: List<PairingResult>, val female: List<PairingResult>)
