/*
 * Handles GATT connection-state callbacks for the current epoch: a successful connect marks the
 * link up, cancels the pending link timeout and starts service discovery; any other state or
 * status tears the connection down.
 */
package cn.renridor.android

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile

@SuppressLint("MissingPermission")
internal fun AndroidDeviceBluetooth.handleConnectionStateChange(
    generation: Int,
    bluetooth: AndroidDeviceBluetooth,
    status: Int,
    newState: Int,
    gatt: BluetoothGatt
) {
    // Ignore callbacks from a connection that has since been replaced
    if (generation != bluetooth.epoch) return
    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
        bluetooth.connected = true
        bluetooth.cachedFallback = null
        bluetooth.cachedLinkTimeout?.cancel()
        bluetooth.timing("gatt_connected")
        if (bluetooth.id > 0 && !bluetooth.networkRecovery) {
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
        }
        gatt.discoverServices()
    } else {
        bluetooth.message = "蓝牙已断开，请重新连接"
        // Captured before close() so the fallback runs after teardown; a connect with non-success
        // status also lands here.
        val fallback = bluetooth.cachedFallback
        bluetooth.close()
        fallback?.invoke()
    }
}
