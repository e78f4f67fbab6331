package cn.renridor.android

import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext
import org.json.JSONObject

/**
 * True only when every check passes; a missing "reported" object gives false. Defaults of -1 and
 * -2 stop missing revision fields from matching, and "enabled" flags default to true, so absent
 * fields block the paused result.
 */
internal fun scaleRewardsPaused(d: JSONObject): Boolean {
  val reported = d.optJSONObject("reported") ?: return false
  return !d.optBoolean("_cached") &&
    !reported.optBoolean("bluetoothWeighing") &&
    d.optBoolean("online") &&
    d.optBoolean("reportFresh") &&
    reported.optInt("appliedRevision", -1) == d.optInt("revision", -2) &&
    d.optJSONObject("config")?.let { !it.optBoolean("enabled", true) } == true &&
    !reported.optBoolean("enabled", true) &&
    !reported.optBoolean("bootEnabled", true) &&
    reported.optString("state") == "OFF" &&
    reported.optString("error").isBlank() &&
    !reported.optBoolean("homing") &&
    !reported.optBoolean("armed") &&
    !reported.optBoolean("feedingActive") &&
    !reported.optBoolean("servoRamping") &&
    reported.optInt("capture", -1) < 0
}

internal suspend fun awaitScaleRewardState(
  read: suspend () -> JSONObject,
  test: (JSONObject) -> Boolean,
  pause: suspend (Long) -> Unit = { delay(it) },
): JSONObject {
  // At most 20 reads with 1-second pauses between them, so 19 pauses (about 19 s plus read time)
  // before giving up.
  repeat(20) { attempt ->
    coroutineContext.ensureActive()
    val data = read()
    if (test(data)) return data
    if (attempt < 19) pause(1_000)
  }
  // Thrown only after the twentieth read fails the test.
  error("等待设备确认状态超时")
}
