package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sets key of StandAssistantSettings' config and saves it (PUT path with the shown revision), as
 * its own change does: nothing while a save or a binding read runs or before the assistant is
 * bound; the answer is taken, a failure rolls the config back and shows why.
 */
internal fun standAssistantSettingsChange(
    busy: MutableState<Boolean>,
    bindingBusy: MutableState<Boolean>,
    value: MutableState<JSONObject?>,
    config: MutableState<JSONObject>,
    scope: CoroutineScope,
    error: MutableState<String>,
    api: RenriDorApiClient,
    path: String,
    user: AppUser,
    key: String,
    newValue: Any?,
) {
    val expected = value.value ?: return
    if (busy.value || bindingBusy.value || expected.optJSONObject("assistant")?.optBoolean("bindingReady") != true) return
    config.value = JSONObject(config.value.toString()).put(key, newValue)
    busy.value = true
    error.value = ""
    val outgoing = JSONObject(config.value.toString()).put("defaultParrotId", JSONObject.NULL)
    scope.launch {
        try {
            val accepted = api.deviceRequest(path, user.id, "PUT", JSONObject().put("revision", expected.getInt("revision")).put("config", outgoing))
            value.value = accepted
            config.value = JSONObject(accepted.getJSONObject("config").toString()).put("defaultParrotId", JSONObject.NULL)
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            config.value = JSONObject(expected.getJSONObject("config").toString()).put("defaultParrotId", JSONObject.NULL)
            error.value = exception.message ?: "修改未成功，请重试"
            if (exception is DeviceHttpException && exception.status in listOf(401, 403)) value.value = null
        } finally {
            busy.value = false
        }
    }
}
