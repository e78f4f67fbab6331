/*
 * Suspending function object that forwards a network SSID and password to the Bluetooth
 * connection's local stand configuration.
 */
package cn.renridor.android

internal class LocalStandConfigurer(
    private val bluetooth: AndroidDeviceBluetooth,
) : suspend (String, String) -> Unit {
    override suspend fun invoke(
        ssid: String,
        password: String,
    ) {
bluetooth.configureLocalStand(ssid, password)
    }
}
