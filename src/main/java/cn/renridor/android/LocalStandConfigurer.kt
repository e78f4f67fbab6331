package cn.renridor.android

/**
 * Passes the Wi-Fi ssid and password unchanged to the Bluetooth stand setup.
 */
private class LocalStandConfigurer(
    private val bluetooth: AndroidDeviceBluetooth,
) : suspend (String, String) -> Unit {
    override suspend fun invoke(
        ssid: String,
        password: String,
    ) {
bluetooth.configureLocalStand(ssid, password)
    }
}
