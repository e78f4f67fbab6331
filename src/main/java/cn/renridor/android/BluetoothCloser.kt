/*
 * Closes the held Bluetooth connection when the owning Compose effect is disposed.
 */
package cn.renridor.android

import androidx.compose.runtime.DisposableEffectResult

private class BluetoothCloser(
    private val bluetooth: AndroidDeviceBluetooth,
) : DisposableEffectResult {
    override fun dispose() {
bluetooth.close()
    }
}
