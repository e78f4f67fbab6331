/*
 * Runs a stand's voice preview and recording upload through an injected request function that
 * takes a path suffix, an HTTP method and an optional body. Each flow first GETs the state so its
 * write can carry the current revision. Preview posts the clip, then polls until the preview with
 * this key is final. Upload posts the audio, then PUTs the returned config with its clip switched
 * to the recording.
 */
package cn.renridor.android

import kotlinx.coroutines.delay
import org.json.JSONObject

const val VOICE_UNCONFIRMED = "未收到播放结果，请检查站架后重试"

suspend fun previewStandVoice(clip: String, volume: Int, repeats: Int, key: String, request: suspend (String, String, JSONObject?) -> JSONObject, pending: () -> Unit={}, pause: suspend () -> Unit={ delay(500) }, attempts: Int=300, repeatGapSeconds: Int?=null): String {
    val state = request("", "GET", null)
    val body = JSONObject().put("revision", state.getInt("revision")).put("requestKey", key).put("clip", clip).put("volume", volume).put("repeatCount", repeats)
    // optInt gives 0 when the field is absent, so the gap is sent only if the stand advertises a
    // positive maximum.
    if (repeatGapSeconds != null && state.optInt("maxRepeatGapSeconds") > 0) body.put("repeatGapSeconds", repeatGapSeconds)
    var result = request("/preview", "POST", body)
    pending()
    // Poll the stand until it reports a final status for this request key
    repeat(attempts + 1) {
        val preview = result.optJSONObject("preview")
        // A preview left by another request key is ignored, and unknown statuses map to
        // VOICE_UNCONFIRMED.
        if (preview != null && preview.optString("requestKey") == key && preview.optString("status") != "pending") return when (preview.optString("status")) {
            "played" -> "播放已结束"
            "skipped" -> "站架正忙，请稍后试听"
            "failed" -> "没能播放，请检查站架后重试"
            else -> VOICE_UNCONFIRMED
        }
        // The final pass only checks: with attempts=300 there are 301 checks and 300 default
        // half-second waits, about 150 seconds.
        if (it == attempts) return@repeat
        pause()
        result = request("", "GET", null)
    }
    return VOICE_UNCONFIRMED
}

suspend fun uploadStandVoiceRecording(audio: String, request: suspend (String, String, JSONObject?) -> JSONObject, uploaded: (JSONObject) -> Unit={}): JSONObject {
    val current = request("", "GET", null)
    val full = request("/recording", "POST", JSONObject().put("revision", current.getInt("revision")).put("audio", audio))
    uploaded(full)
    // Re-parsing copies the config, so setting the clip leaves the object given to uploaded
    // unchanged.
    val config = JSONObject(full.getJSONObject("config").toString()).put("clip", "recording")
    // The PUT uses the revision from the POST reply, not the first GET.
    return request("", "PUT", JSONObject().put("revision", full.getInt("revision")).put("config", config))
}
