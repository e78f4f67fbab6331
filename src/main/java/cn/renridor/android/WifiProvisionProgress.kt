package cn.renridor.android

/**
 * Another version's provisioning status (with the configuration attempt); nothing reads it yet.
 */
internal data class WifiProvisionProgress(
    val stage: Int,
    val configAttempt: Int,
    val diagnosticVersion: Int,
    val wifiAttempt: Int,
    val wifiPhase: Int,
    val wifiConnected: Boolean,
    val failure: String?
)
