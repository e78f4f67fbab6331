/*
 * Starts local Bluetooth weighing in the mode read from modeState, and leaves the saved flag and
 * any pending record untouched, unlike startWeighingAndClearSaved.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

/**
 * 开始称重。
 */
internal suspend fun startWeighing(
    modeState: MutableState<String>,
    ble: AndroidDeviceBluetooth,
    onUnavailable: () -> Unit,
    pageActive: MutableState<Boolean>,
    starting: MutableState<Boolean>,
    basic: MutableState<Boolean>,
    message: MutableState<String>
) {
    val mode = standBluetoothWeighingMode(modeState)
    startLocalWeighing(ble, onUnavailable, pageActive, starting, basic, message, mode)
}
