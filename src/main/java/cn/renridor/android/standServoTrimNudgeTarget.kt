package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlin.math.abs

/**
 * The positions (0.1°) with the selected one moved by delta steps; null when that leaves the
 * stand's trim range around its factory position (metadata trimRange, 30° unless reported) or
 * brings the fill (0) and dispense (1) positions closer than 4.5°.
 */
internal fun standServoTrimNudgeTarget(
    positions: MutableState<List<Int>>,
    selected: MutableIntState,
    step: MutableIntState,
    ble: AndroidDeviceBluetooth,
    base: MutableState<List<Int>>,
    delta: Int,
): List<Int>? {
    val slot = selected.intValue
    val next = positions.value.toMutableList()
    next[slot] = next[slot] + delta * step.intValue
    if (abs(next[slot] - base.value[slot]) > ble.metadata.optInt("trimRange", 300)) return null
    if (abs(next[0] - next[1]) < 45) return null
    return next
}
