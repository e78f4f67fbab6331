/*
 * Picks one of five routes from six flags in a fixed priority. EXISTING needs allowExistingNetwork
 * and wifiConnected without bound. Otherwise localAllowed gives LOCAL, then bound gives BOUND,
 * then local state without provisioning permission gives BLOCKED, and anything else gives
 * ORDINARY.
 */
package cn.renridor.android

internal enum class LocalStandProvisioningRoute {
    EXISTING,
    LOCAL,
    ORDINARY,
    BOUND,
    BLOCKED,
    ;

    companion object {
        fun select(
            hasLocalState: Boolean,
            localAllowed: Boolean,
            bound: Boolean,
            provisioningAllowed: Boolean,
            wifiConnected: Boolean,
            allowExistingNetwork: Boolean,
        ): LocalStandProvisioningRoute = when {
            allowExistingNetwork && wifiConnected && !bound -> EXISTING
            localAllowed -> LOCAL
            bound -> BOUND
            hasLocalState && !provisioningAllowed -> BLOCKED
            else -> ORDINARY
        }
    }
}
