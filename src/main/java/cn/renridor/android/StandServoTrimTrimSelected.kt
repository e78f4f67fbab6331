/*
 * Sends the selected servo's current position to the device again with trim code 1 and changes no
 * state.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun standServoTrimTrimSelected(
    bluetooth: AndroidDeviceBluetooth,
    selected: MutableIntState,
    positions: MutableState<List<Int>>,
) {
    // selected.value must be a valid index into positions, or the list lookup throws.
    bluetooth.trim(1, selected.value, positions.value[selected.value])
}
