/*
 * Result of PairingEngine.config, with loci keyed by their locus id.
 */
package cn.renridor.android

data class PairingPlumageConfig(
    val colors: List<PairingColor>,
    val loci: Map<String, PairingLocus>,
    val modelVersion: String,
    val scope: String,
    val notice: String
)
