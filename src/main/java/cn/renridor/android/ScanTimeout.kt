/*
 * Stops a Bluetooth LE scan once timeoutMillis has passed, then sets message depending on whether
 * any nearby device was found.
 */
package cn.renridor.android

import android.bluetooth.le.ScanCallback
import kotlinx.coroutines.delay

internal suspend fun AndroidDeviceBluetooth.scanTimeout(timeoutMillis: Long) {
    delay(timeoutMillis)
    scanning = false
    adapter.bluetoothLeScanner.stopScan(scan as ScanCallback)
    message = if (nearby.isEmpty()) "未找到设备，请靠近后重试" else "请选择设备"
}
