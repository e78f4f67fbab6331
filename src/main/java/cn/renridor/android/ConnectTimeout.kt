/*
 * Waits 10 s; if this same attempt is still connecting, it records a timeout message and closes
 * the connection.
 */
package cn.renridor.android

import android.annotation.SuppressLint
import kotlinx.coroutines.delay

@SuppressLint("MissingPermission")
internal suspend fun AndroidDeviceBluetooth.awaitConnectTimeout(
    generation: Int,
    bluetooth: AndroidDeviceBluetooth
) {
    delay(10000L)
    if (generation == bluetooth.epoch && bluetooth.connecting) {
        bluetooth.message = "连接超时，请靠近设备重试"
        bluetooth.close()
    }
}
