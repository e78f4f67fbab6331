/*
 * Posts a stand weight to the server as a JSON record kept in shared pending state. A failed
 * request leaves that record in place, so a retry resends the same body and requestKey; success
 * clears it and marks the weight saved.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.util.UUID
import org.json.JSONObject

/**
 * 仅在没有待传记录时生成新记录，重试时沿用同一个 requestKey。
 */
internal suspend fun recordStandMeasurement(
    ble: AndroidDeviceBluetooth,
    modeMatches: Boolean,
    api: RenriDorApiClient,
    terminalId: Int,
    user: AppUser,
    measurement: MutableState<JSONObject?>,
    selected: MutableIntState,
    saved: MutableState<Boolean>,
    message: MutableState<String>
) {
    val reading = checkNotNull(ble.reading) { "等待实时重量" }
    require(reading.canSave && modeMatches) { "请等待有效稳定重量" }
    // Weight, mode and time are fixed when the record is built, so a retry ignores newer readings;
    // flag bit 0x80 selects tray, otherwise perch.
    if (standMeasurement(measurement) == null) {
        setStandMeasurement(
            measurement,
            JSONObject()
                .put("requestKey", UUID.randomUUID().toString())
                .put("parrotId", selectedTerminalId(selected))
                .put("weight", reading.weight.toDouble())
                .put("stable", true)
                .put("weighingMode", if ((reading.flags and 0x80) != 0) "tray" else "perch")
                .put("measuredAt", Instant.now().toString())
        )
    }
    api.deviceRequest(
        "terminals/$terminalId/stand/measurements",
        user.id,
        "POST",
        standMeasurement(measurement)!!
    )
    setStandMeasurement(measurement, null)
    setStandSaved(saved, true)
    setStandMessage(message, "体重已加入健康档案")
}
