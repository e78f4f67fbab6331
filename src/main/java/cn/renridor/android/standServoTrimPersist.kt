package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Saves target as the stand's outlet positions: each slot moved to it over Bluetooth, then the
 * positions (keys) written to the stand's config in the cloud at its current revision.
 */
internal suspend fun standServoTrimPersist(
    ble: AndroidDeviceBluetooth,
    keys: List<String>,
    user: AppUser?,
    id: Int,
    basic: Boolean,
    api: RenriDorApiClient,
    path: String,
    base: MutableState<List<Int>>,
    active: MutableState<Boolean>,
    revision: MutableIntState,
    positions: MutableState<List<Int>>,
    saved: MutableState<List<Int>>,
    status: MutableState<String>,
    target: List<Int>,
) {
    val account = checkNotNull(user) { "请重新登录后再试" }
    standServoTrimSetMessage(status, "正在保存…")
    target.forEachIndexed { slot, position ->
        ble.trim(1, slot, position)
        standServoTrimCheckActive(ble, active)
    }
    val current = api.deviceRequest(path, account.id)
    val config = JSONObject(current.getJSONObject("config").toString())
    keys.forEachIndexed { slot, key -> config.put(key, target[slot]) }
    val result = api.deviceRequest(path, account.id, "PUT", JSONObject().put("revision", current.getInt("revision")).put("config", config))
    standServoTrimSetRevision(revision, result.optInt("revision"))
    standServoTrimSetPositions(positions, target)
    standServoTrimSetSaved(saved, target)
    standServoTrimSetMessage(status, "位置已保存")
}
