/*
 * Tares the stand scale once the live reading is current and authorized, has flag bit 0x40 set,
 * and matches the selected tray or perch mode. On success it clears the saved flag and the pending
 * record. On a non-cancellation failure it ends weighing and calls onUnavailable, but only while
 * the page is still active.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlin.math.abs
import org.json.JSONObject

/**
 * 去皮请求必须先通过稳定性、范围与硬件能力校验。
 */
internal suspend fun tareStandReading(
    ble: AndroidDeviceBluetooth,
    onUnavailable: () -> Unit,
    modeState: MutableState<String>,
    saved: MutableState<Boolean>,
    measurement: MutableState<JSONObject?>,
    pageActive: MutableState<Boolean>,
    message: MutableState<String>
) {
    val current = checkNotNull(ble.reading) { "等待实时重量" }
    require(
        current.current && current.authorized &&
            (current.flags and 0x40) != 0 &&
            ((current.flags and 0x80) != 0) == (standBluetoothWeighingMode(modeState) == "tray")
    ) { "连接或读数已变化，请等待稳定后重试" }
    val currentWeight = if (standBluetoothWeighingMode(modeState) == "tray") {
        current.tray
    } else {
        current.perch
    }
    require(abs(currentWeight) <= 3_000f) { "当前重量超出去皮范围" }
    // For example, a reading of 25 passes the 3000 limit but needs manualTareSupported and then
    // tares with true, while a reading of 4 tares with false on any device.
    require(
        abs(currentWeight) <= 10f ||
            ble.metadata.optBoolean("manualTareSupported")
    ) { "请先更新设备，再进行托盘去皮。" }
    try {
    if (abs(currentWeight) > 10f) {
        ble.tareAndRemember(true)
    } else {
        ble.tareAndRemember(false)
    }
    setStandSaved(saved, false)
    setStandMeasurement(measurement, null)
    } catch (cause: Exception) {
        // Rethrown so that coroutine cancellation is not handled as a device failure.
        if (cause is CancellationException) throw cause
        if (isPageActive(pageActive)) {
            ble.finishWeighing()
            setStandMessage(message, "")
            onUnavailable()
        }
    }
}
