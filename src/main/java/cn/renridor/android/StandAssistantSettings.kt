/*
 * Displays and edits the assistant settings of one terminal's stand, all backed by the single JSON
 * resource at terminals/{terminalId}/stand/assistant. A load on entry and a five-second poll pass
 * each response through accept, which stores the full response in value and a separate working
 * copy of its config. Edits go through change and then persist, which PUT the working copy
 * together with the last seen revision and replace both states with the reply. The busy and
 * bindingBusy flags make saving, polling and the binding-code refresh skip while another of them
 * runs. The query, voice-control and audio sections appear only after the response reports
 * bindingReady, and the state holders themselves are handed to helper composables.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun StandAssistantSettings(api: RenriDorApiClient, user: AppUser, terminalId: Int) {
    // State keyed on user and terminal resets when either changes. error and notice are not
    // keyed and carry over.
    val valueState = remember(user.id, terminalId) { mutableStateOf<JSONObject?>(null) }
    var value by valueState
    val configState = remember(user.id, terminalId) { mutableStateOf(JSONObject()) }
    var config by configState
    val busyState = remember(user.id, terminalId) { mutableStateOf(false) }
    var busy by busyState
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    val bindingBusyState = remember(user.id, terminalId) { mutableStateOf(false) }
    var bindingBusy by bindingBusyState
    val bindingNoticeState = remember(user.id, terminalId) { mutableStateOf("") }
    var bindingNotice by bindingNoticeState
    val clipboard = LocalClipboardManager.current
    var notice by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val path = "terminals/$terminalId/stand/assistant"

    // The config is copied through a string round-trip, so later edits to config never touch the
    // object held in value, and defaultParrotId is forced to JSON null in the copy. A response
    // without a config object throws from getJSONObject, and the caller's catch handles it.
    fun accept(data: JSONObject) {
        value = data
        config = JSONObject(data.getJSONObject("config").toString()).put("defaultParrotId", JSONObject.NULL)
    }

    suspend fun load() {
        // A retry tapped while a save is running is dropped, not queued. busy is cleared in
        // finally, so a failed read still unlocks editing.
        if (busy) return
        busy = true
        try {
            accept(api.deviceRequest(path, user.id))
            error = ""
        } catch (exception: Exception) {
            // Cancellation is rethrown so that leaving the composition, or a change of user or
            // terminal, ends the coroutine without showing an error.
            if (exception is CancellationException) throw exception
            error = exception.message ?: "读取失败，请重试"
        } finally { busy = false }
    }
    LaunchedEffect(user.id, terminalId) {
        load()
        // Poll every 5 seconds unless a save or binding refresh is running.
        while (true) {
            delay(5000)
            // Polling does not fetch while value is null, so after an auth failure clears value,
            // nothing is fetched until load succeeds again.
            if (busy || bindingBusy || value == null) continue
            try {
                val result = api.deviceRequest(path, user.id)
                // A poll result is applied only if no save began while it was in flight and its
                // revision is not older than the one shown. For example, with revision 7 shown, a
                // result of 6 is dropped, while 7 or 8 replaces value and also resets config,
                // discarding any local edit made with save false.
                if (!busy && result.optInt("revision") >= (value?.optInt("revision") ?: 0)) {
                    accept(result)
                }
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                // Other poll failures are ignored. A 401 or 403 clears value, which hides the
                // sections and shows the banner instead.
                if (exception is DeviceHttpException && exception.status in listOf(401, 403)) value = null
            }
        }
    }
    fun persist() {
        if (busy || bindingBusy) return
        val current = value ?: return
        if (!assistantReady(current)) return
        busy = true; error = ""
        // This snapshot supplies the revision sent as the concurrency check and the config that
        // the catch block rolls back to.
        val expected = current
        val outgoing = JSONObject(config.toString()).put("defaultParrotId", JSONObject.NULL)
        scope.launch {
            try {
                // The body has the shape {revision, config}. The server's reply is passed to
                // accept, so value and config take the confirmed state.
                val body = JSONObject().put("revision", expected.getInt("revision")).put("config", outgoing)
                accept(api.deviceRequest(path, user.id, "PUT", body))
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                // Roll the edited config back to the last confirmed state.
                config = JSONObject(expected.getJSONObject("config").toString()).put("defaultParrotId", JSONObject.NULL)
                error = exception.message ?: "修改未成功，请重试"
                if (exception is DeviceHttpException && exception.status in listOf(401, 403)) value = null
            } finally { busy = false }
        }
    }
    // The key is written into a fresh copy of config so that the state receives a new object. With
    // save false, the edit stays local until the next persist. It is also lost if a poll applies a
    // newer response first.
    fun change(key: String, newValue: Any?, save: Boolean = true) {
        if (busy || bindingBusy) return
        val current = value ?: return
        if (!assistantReady(current)) return
        // The same guards as persist apply, so an edit rejected while busy or unbound leaves
        // config unchanged.
        config = JSONObject(config.toString()).put(key, newValue)
        if (save) persist()
    }
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
        value?.let { current ->
            val assistant = current.optJSONObject("assistant") ?: JSONObject()
            StandSubpageSection("", Modifier.background(Color(0xFFF0EAFF), RoundedCornerShape(24.dp)).padding(18.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("小智账号绑定", color = standText, fontSize = 23.sp, fontWeight = FontWeight.SemiBold)
                        // When not ready, the server's message is shown instead, which is empty if
                        // the assistant object has none.
                        Text(if (assistantReady(current)) "已绑定" else assistant.optString("message"), color = standGreen)
                        if (current.optString("hardwareId").isNotBlank()) Text("设备编号：${current.optString("hardwareId")}", color = standMuted, fontSize = 12.sp)
                    }
                    DeviceImage(R.drawable.stand_ui_assistant, size = 108, modifier = Modifier.size(108.dp))
                }
                val code = assistant.optString("activationCode")
                // Each character of the code gets its own equal-width box. A six-character code
                // gives six boxes, with the copy button as a seventh equal column.
                if (code.isNotEmpty()) {
                    Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primary.copy(alpha = 0.08f), RoundedCornerShape(16.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("设备激活码", style = MaterialTheme.typography.titleMedium)
                        Text("在小智官方控制台填写", style = MaterialTheme.typography.bodySmall)
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                            code.forEach { digit -> Box(Modifier.weight(1f).height(52.dp).background(MaterialTheme.colorScheme.surface, RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) { Text(digit.toString(), fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, maxLines = 1) } }
                            // The notice is cleared two seconds after each tap. An earlier tap's
                            // clear can remove the notice set by a later tap before its own two
                            // seconds pass.
                            IconButton(onClick = { clipboard.setText(AnnotatedString(code)); bindingNotice = "已复制"; scope.launch { delay(2000); bindingNotice = "" } }, modifier = Modifier.weight(1f).height(52.dp).background(MaterialTheme.colorScheme.surface, RoundedCornerShape(10.dp))) { Text("复制") }
                        }
                        Text("登录小智账号，选择智能体后添加设备，填写上方六位数字。", style = MaterialTheme.typography.bodySmall)
                    }
                }
                StandSecondaryButton(onClick = { uriHandler.openUri("https://xiaozhi.me/console/agents") }) { Text("绑定设备") }
                TextButton(onClick = {
                    if (!assistant.optBoolean("canRefreshBinding")) {
                        bindingNotice = "请重启站架后重新读取，升级后可直接获取绑定码"
                    } else if (!bindingBusy && !busy) {
                        bindingBusy = true
                        bindingNotice = ""
                        // The old activation code is blanked in a copy of value so that it
                        // disappears while the new one is fetched. bindingBusy also stops polling
                        // from putting the old code back.
                        value = JSONObject(current.toString()).put(
                            "assistant",
                            JSONObject(assistant.toString()).put("activationCode", ""),
                        )
                        // The state holders themselves are passed, not their current values.
                        scope.launch { fetchBindingCode(api, path, user, valueState, bindingNoticeState, bindingBusyState) }
                    }
                }, enabled = !bindingBusy && !busy, colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurfaceVariant), modifier = Modifier.align(Alignment.End).heightIn(min = 44.dp)) { Text(if (bindingBusy) "获取中" else "刷新绑定码") }
                if (bindingNotice.isNotEmpty()) Text(bindingNotice, style = MaterialTheme.typography.bodySmall)
            }
            // The dependent sections are hidden while a binding refresh runs.
            if (assistantReady(current) && !bindingBusy) {
                StandSubpageSection("鹦鹉资料查询", Modifier.background(Color(0xFFEBF7F0), RoundedCornerShape(22.dp)).padding(16.dp)) {
                    // The returned content lambda is invoked with this section's receiver.
                    StandAssistantSettingsColumnContent(bindingBusyState, valueState, configState, scope, api, path, user, busyState, errorState)(this)
                }
                StandSubpageSection("语音控制") { StandAssistantSettingsSection(configState, busyState) { key, enabled -> change(key, enabled) } }
                StandAssistantAudio(api, user, terminalId)
            }
        } ?: StandVisualBanner("小智账号绑定", "尚未读取绑定信息", R.drawable.stand_ui_assistant, Color(0xFFF0EAFF))
        if (value != null && assistantReady(value!!) && notice.isNotEmpty()) Text(notice)
        // Retrying calls load, which clears error only on success.
        if (error.isNotEmpty()) TextButton(onClick = { scope.launch { load() } }, enabled = !busy) { Text("修改未成功，请重试") }
    }
}

/**
 * Counts as ready only when assistant.bindingReady is literally true. A missing assistant object
 * or field counts as not ready.
 */
private fun assistantReady(value: JSONObject): Boolean = value.optJSONObject("assistant")?.optBoolean("bindingReady") == true
