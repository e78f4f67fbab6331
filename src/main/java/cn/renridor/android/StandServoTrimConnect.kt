/*
 * Connects to a stand over Bluetooth and prepares it for servo trimming. It resolves the hardware
 * id, scanning for the stand if it is not connected, and waits for trim authorization. Unless the
 * stand pauses locally, it disables the server config and waits for the stand to report that
 * change. It then calls trim(0), records the revision and seeds the trim state lists from the
 * Bluetooth metadata. Any failure closes the connection; a timeout is rethrown with a user-facing
 * message.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

internal suspend fun standServoTrimConnect(
  hardware: String,
  ble: AndroidDeviceBluetooth,
  api: RenriDorApiClient,
  path: String,
  user: AppUser,
  id: Int,
  keys: List<String>,
  basic: Boolean,
  message: MutableState<String>,
  active: MutableState<Boolean>,
  revision: MutableIntState,
  original: MutableState<List<Int>>,
  positions: MutableState<List<Int>>,
  saved: MutableState<List<Int>>,
  base: MutableState<List<Int>>,
  started: MutableState<Boolean>,
) {
  try {
    // A blank hardware id is looked up from the server; a missing "hardwareId" yields an empty
    // string, which the require below rejects.
    val target = if (hardware.isBlank()) api.deviceRequest(path, user.id).optString("hardwareId") else hardware
    require(target.isNotBlank()) { "暂时无法识别站架，请返回设备列表刷新后重试" }
    standServoTrimSetMessage(message, "正在连接站架…")
    if (!ble.connected) {
      ble.requestNearbyAccess()
      // Stops here if the coroutine was cancelled during the access request, and again if trimming
      // was ended, before any scan starts.
      currentCoroutineContext().ensureActive()
      check(standServoTrimIsActive(active)) { "微调已结束" }
      ble.scan()
      // A scan longer than 25 seconds throws TimeoutCancellationException, which the catch below
      // converts.
      withTimeout(25000) { standServoTrimAwaitScan(ble, active, target) }
    }
    standServoTrimAwaitState(ble, active) { ble.metadata.optBoolean("trimAuthorized") }
    // Unless the stand pauses on its own, switch the config off on the server and wait for the stand to report it.
    if (!ble.metadata.optBoolean("trimLocalPause")) {
      var status = api.deviceRequest(path, user.id)
      standServoTrimCheckActive(ble, active)
      if (status.getJSONObject("config").optBoolean("enabled")) {
        // Parsing a string copy lets only "enabled" change while the rest of the config is sent
        // back as it was.
        val next = JSONObject(status.getJSONObject("config").toString()).put("enabled", false)
        status = api.deviceRequest(
          path,
          user.id,
          "PUT",
          JSONObject().put("revision", status.getInt("revision")).put("config", next),
        )
        standServoTrimCheckActive(ble, active)
      }
      standServoTrimSetRevision(revision, status.getInt("revision"))
      // For example, a status stamped 2000 ms ago passes the freshness check, while one stamped
      // 4000 ms ago keeps the wait going.
      standServoTrimAwaitState(ble, active) {
        !ble.metadata.optBoolean("enabled") &&
          ble.metadata.optInt("revision") == standServoTrimRevision(revision) &&
          System.currentTimeMillis() - ble.metadata.optLong("statusAt") < 3_000L
      }
    }
    ble.trim(0)
    standServoTrimCheckActive(ble, active)
    standServoTrimSetRevision(revision, ble.metadata.optInt("revision"))
    ScalePageRewards.confirmLocal("${user.id}:$id", false, standServoTrimRevision(revision).toLong())
    standServoTrimSetOriginal(original, keys.map { ble.metadata.getInt(it) })
    // The copies keep positions and saved from sharing one list instance with original.
    standServoTrimSetPositions(positions, standServoTrimOriginal(original).toList())
    standServoTrimSetSaved(saved, standServoTrimOriginal(original).toList())
    // Only the first three entries of "trimBase" are read; a shorter array throws.
    standServoTrimSetBase(base, (0..2).map { ble.metadata.getJSONArray("trimBase").getInt(it) })
    standServoTrimSetStarted(started, true)
    standServoTrimSetMessage(
      message,
      if (basic) "选择位置后，请点击移动并观察。" else "已暂停奖励；选择位置不会转动，请点击移动后观察。",
    )
  } catch (error: Exception) {
    ble.close()
    // error() throws a new IllegalStateException, so the rethrow below is reached only for other
    // exceptions.
    if (error is TimeoutCancellationException) error("连接超时，请靠近站架并确认蓝牙已开启后重试")
    throw error
  }
}
