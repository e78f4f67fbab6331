/*
 * Asks the device at path for a new binding with a random request key, then polls the device until
 * its assistant reports a result for that request. Along the way it writes each assistant snapshot
 * into value and the outcome into bindingNotice, and bindingBusy is set back to false whatever
 * happens.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import org.json.JSONObject

internal suspend fun fetchBindingCode(
    api: RenriDorApiClient,
    path: String,
    user: AppUser,
    value: MutableState<JSONObject?>,
    bindingNotice: MutableState<String>,
    bindingBusy: MutableState<Boolean>
) {
    try {
        val requested = api.deviceRequest(
            "$path/binding",
            user.id,
            "POST",
            JSONObject().put("requestKey", UUID.randomUUID().toString())
        )
        // Builds a fresh JSONObject from the string form instead of changing the held one, so the
        // state receives a new object.
        value.value = JSONObject(value.value.toString()).put("assistant", requested)
        var matched = false
        // Poll the stand until it reports a result for this binding request.
        for (attempt in 0 until 20) {
            // At most 20 checks three seconds apart, about one minute before giving up.
            delay(3_000)
            val refreshed = api.deviceRequest(path, user.id)
            val assistant = refreshed.getJSONObject("assistant")
            value.value = JSONObject(value.value.toString()).put("assistant", assistant)
            // Accepts only once the revision reaches the requested one and the stand is past
            // starting or connecting; for example, requested 5 with revision 4 keeps polling.
            if (
                assistant.optInt("bindingRevision") >= requested.optInt("bindingRequested") &&
                assistant.optString("state") !in listOf("starting", "connecting")
            ) {
                // A non-empty activation code gives the fixed success notice; otherwise the
                // assistant's own message is shown.
                bindingNotice.value = assistant.optString("activationCode").takeIf(String::isNotEmpty)
                    ?.let { "已获取激活码，请前往官方控制台绑定" }
                    ?: assistant.optString("message")
                matched = true
                break
            }
        }
        if (!matched) bindingNotice.value = "暂未获取结果，请检查站架网络后重新读取"
    } catch (exception: Exception) {
        // Rethrown so that a cancelled coroutine is not reported as a failure.
        if (exception is CancellationException) throw exception
        bindingNotice.value = exception.message ?: "暂未确认结果，请重新读取"
        // On a 401 or 403 reply the held device data is dropped.
        if (exception is DeviceHttpException && exception.status in listOf(401, 403)) {
            value.value = null
        }
    } finally {
        bindingBusy.value = false
    }
}
