/*
 * Ends a trim session by sending trim code 2, checking that the device is active, then closing the
 * connection and calling onDone.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal suspend fun standServoTrimFinish(bluetooth: AndroidDeviceBluetooth, onDone: () -> Unit, active: MutableState<Boolean>) {
    // If this call or the check throws, close and onDone are skipped.
    bluetooth.trim(2)
    standServoTrimCheckActive(bluetooth, active)
    bluetooth.close()
    onDone()
}
