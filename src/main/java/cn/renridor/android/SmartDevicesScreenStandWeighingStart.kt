/*
 * Forwards to startLocalWeighing, moving value from first to last place, while the other arguments
 * keep their order.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal suspend fun startStandWeighing(
    value: String,
    ble: AndroidDeviceBluetooth,
    onUnavailable: () -> Unit,
    pageActive: MutableState<Boolean>,
    starting: MutableState<Boolean>,
    basic: MutableState<Boolean>,
    message: MutableState<String>,
) {
    startLocalWeighing(
        ble,
        onUnavailable,
        pageActive,
        starting,
        basic,
        message,
        value,
    )
}
