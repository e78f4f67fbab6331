/*
 * Moves the selected servo by delta, sends only that servo's new value with trim code 1, then
 * updates the local positions and status.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Previews the nudged position on the device; the new positions are not saved here.
internal suspend fun standServoTrimNudge(
    delta: Int,
    bluetooth: AndroidDeviceBluetooth,
    positions: MutableState<List<Int>>,
    selected: MutableIntState,
    step: MutableIntState,
    base: MutableState<List<Int>>,
    active: MutableState<Boolean>,
    status: MutableState<String>,
    ) {
    // A null target means the nudge would pass the limit, so this throws and leaves positions
    // unchanged.
    val next = standServoTrimNudgeTarget(positions, selected, step, bluetooth, base, delta)
        ?: throw IllegalArgumentException("已到微调边界，接料位与出料位需相差4.5°")
    bluetooth.trim(1, selected.value, next[selected.value])
    standServoTrimCheckActive(bluetooth, active)
    // Positions change only after the device call and the active check return, so a failure keeps
    // the old list on screen.
    positions.value = next
    status.value = "已预览，尚未保存"
}
