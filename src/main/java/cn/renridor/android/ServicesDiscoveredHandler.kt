/*
 * Handles the service-discovery callback: stale generations are ignored, a failed status closes
 * the connection, and success records timing and launches the session coroutine as the bluetooth
 * job.
 */
package cn.renridor.android

import android.bluetooth.BluetoothGatt
import kotlinx.coroutines.launch

internal fun servicesDiscoveredHandler(bluetooth: AndroidDeviceBluetooth, gatt: BluetoothGatt, generation: Int, status: Int) {
        if (generation != bluetooth.epoch) return
        if (status != BluetoothGatt.GATT_SUCCESS) {
            bluetooth.message = "无法读取蓝牙服务"
            bluetooth.close()
            return
        }
        bluetooth.timing("services_ready")
        bluetooth.job = bluetooth.scope.launch { servicesDiscoveredConnection(bluetooth, gatt, generation) }
}
