/*
 * Starts local Bluetooth weighing in the current stand mode, then clears the saved flag so the
 * button offers saving again.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

/**
 * 开始本次称重并清除已完成保存状态。
 */
internal suspend fun startWeighingAndClearSaved(
    modeState: MutableState<String>,
    ble: AndroidDeviceBluetooth,
    onUnavailable: () -> Unit,
    pageActive: MutableState<Boolean>,
    starting: MutableState<Boolean>,
    basic: MutableState<Boolean>,
    message: MutableState<String>,
    saved: MutableState<Boolean>
) {
    val mode = standBluetoothWeighingMode(modeState)
    startLocalWeighing(ble, onUnavailable, pageActive, starting, basic, message, mode)
    // Runs only if startLocalWeighing returns without throwing.
    setStandSaved(saved, false)
}
