package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/** Waits (at most 20 s) until the stand's state makes ready true, while the page and the link last. */
internal suspend fun standServoTrimAwaitState(ble: AndroidDeviceBluetooth, active: MutableState<Boolean>, ready: () -> Boolean) {
    try {
        withTimeout(20_000) {
            while (!ready()) {
                standServoTrimCheckActive(ble, active)
                delay(100)
            }
        }
    } catch (timeout: kotlinx.coroutines.TimeoutCancellationException) {
        error("站架未确认，请靠近站架后重试")
    }
}
