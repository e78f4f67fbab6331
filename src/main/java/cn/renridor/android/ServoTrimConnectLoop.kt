/*
 * Suspends until the Bluetooth link reports connected, polling every 100 ms. Each pass stops on
 * cancellation or when the trim is no longer active. If no connection is already in progress, it
 * connects to the first nearby device whose name matches.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

internal class ServoTrimConnectLoop(
    private val ble: AndroidDeviceBluetooth,
    private val active: MutableState<Boolean>,
    private val target: String?,
) {
    suspend fun run() {
        while (!ble.connected) {
            currentCoroutineContext().ensureActive()
            // Throws IllegalStateException once standServoTrimActive returns false, ending the
            // loop with an error instead of polling forever.
            check(standServoTrimActive(active)) { "微调已结束" }
            // Nearby stands are matched by the last 8 characters of the target
            if (!ble.connecting) ble.nearby.firstOrNull { it.name.endsWith(target!!.takeLast(8), true) }?.let(ble::connect)
            delay(100)
        }
    }
}
