/*
 * Renders a card for reading and changing a terminal's assistant volume settings through the
 * device API. The card remembers the settings JSON, the slider value, the auto-volume flag and
 * several flags, all keyed by a per-user scope string. A load runs each time the lifecycle reaches
 * STARTED, and the slider and switch each trigger a save that sends a PUT. Loads and saves
 * coordinate through inFlight, editing, loading and loadEpoch: a save bumps the epoch so an older
 * load's reply is dropped, and a load is skipped while a save or drag is active. Every accepted
 * reply also updates a module-level cache, which can seed the card as offline for up to five
 * minutes.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Maps a scope key to the time a reply was accepted and that reply's JSON text. It lives at module
 * level, so entries outlive the composable. Accepting a reply writes an entry, and a failed load
 * removes it.
 */
private val assistantAudioCache = mutableMapOf<String, Pair<Long, String>>()

@Composable
fun StandAssistantAudio(
    api: RenriDorApiClient,
    user: AppUser,
    id: Int,
) {
    // When deviceListScope returns null, scope is null, the cache is not read and every validity
    // check fails, so loads and accepted replies do nothing.
    val scope = api.deviceListScope(user)?.let { "$it|assistant-audio|$id" }
    val path = "terminals/$id/stand/assistant/audio"
    // All state is keyed by scope, so a change of scope discards the edits in progress and reseeds
    // the card from that scope's cache entry.
    val settings = remember(scope) { mutableStateOf(cachedAudio(scope)) }
    // Falls back to 40 when there is no cached entry or it has no volume.
    val volume = remember(scope) { mutableFloatStateOf(settings.value?.optInt("volume", 40)?.toFloat() ?: 40f) }
    val automatic = remember(scope) { mutableStateOf(settings.value?.optBoolean("autoVolume") ?: false) }
    // Becomes true only once a server reply has been accepted. Cache-seeded values leave it false,
    // which keeps the controls disabled until a load succeeds.
    val fresh = remember(scope) { mutableStateOf(false) }
    val inFlight = remember(scope) { mutableStateOf(false) }
    val editing = remember(scope) { mutableStateOf(false) }
    val loading = remember(scope) { mutableStateOf(false) }
    val manualRetry = remember(scope) { mutableStateOf(false) }
    val saveError = remember(scope) { mutableStateOf(false) }
    val message = remember(scope) { mutableStateOf("") }
    // Incremented by each save; a load compares this counter with the value it captured before its
    // request.
    val loadEpoch = remember(scope) { mutableIntStateOf(0) }
    val coroutineScope = rememberCoroutineScope()
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // repeatOnLifecycle starts a load on each STARTED and cancels it on STOP.
    LaunchedEffect(scope, lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            standAssistantAudioLoad(
                api, path, user, scope, id, inFlight, editing, loading, manualRetry,
                loadEpoch, settings, volume, automatic, fresh, saveError, message,
            )
        }
    }

    DeviceCard("小智音量") {
        val value = settings.value
        if (value == null) {
            Text("尚未读取音量设置。")
        } else if (!value.optBoolean("supported")) {
            Text("升级站架固件后可调整小智音量。")
        } else {
            Row {
                Text("基准音量", Modifier.weight(1f))
                // Steps of 99 over the range 0–100 give 101 whole positions, so toInt does not
                // lose a fraction here.
                Text(if (volume.floatValue == 0f) "静音" else "${volume.floatValue.toInt()}%")
            }
            // Setting editing while dragging blocks new loads and makes a load that finishes
            // mid-drag discard its reply, so the slider does not jump.
            Slider(
                value = volume.floatValue,
                onValueChange = {
                    editing.value = true
                    volume.floatValue = it
                },
                onValueChangeFinished = {
                    editing.value = false
                    standAssistantAudioSave(
                        coroutineScope, fresh, inFlight, settings, loadEpoch, message, saveError,
                        api, path, user, scope, id, volume, automatic,
                        JSONObject().put("volume", volume.floatValue.toInt()),
                    )
                },
                valueRange = 0f..100f,
                steps = 99,
                enabled = fresh.value && !inFlight.value,
                modifier = Modifier.semantics { contentDescription = "小智基准音量" },
            )
            Row {
                Text("根据环境噪声自动调节", Modifier.weight(1f))
                // The switch flips locally before saving. If the save fails, the save routine
                // restores the value from the last accepted settings.
                Switch(
                    checked = automatic.value,
                    onCheckedChange = {
                        automatic.value = it
                        standAssistantAudioSave(
                            coroutineScope, fresh, inFlight, settings, loadEpoch, message, saveError,
                            api, path, user, scope, id, volume, automatic,
                            JSONObject().put("autoVolume", it),
                        )
                    },
                    enabled = fresh.value && !inFlight.value,
                )
            }
            Text(
                "只调节小智回答。自动音量缓慢变化，静音时不会自动放大；设置重启后保留。",
                style = MaterialTheme.typography.bodySmall,
            )
            // Cached entries always carry a null effectiveVolume, so an offline-seeded card shows
            // a dash here.
            val effective = if (value.isNull("effectiveVolume")) "—" else "${value.optInt("effectiveVolume")}%"
            Text("当前播放音量：$effective")
            // Only one status line is shown, checked in order: offline first, then the reply's
            // saveError field, then unconfirmed.
            if (!value.optBoolean("online")) {
                Text("设备离线，已保存的设置将在上线后生效。")
            } else if (value.optBoolean("saveError")) {
                Text("站架未能保存音量，请稍后重试。", color = MaterialTheme.colorScheme.error)
            } else if (!value.optBoolean("confirmed")) {
                Text("设置已保存，等待设备生效。")
            }
        }
        // The message is set by a failed load or a failed save, and the retry button below reloads
        // in both cases.
        if (message.value.isNotEmpty()) {
            Text(message.value, color = MaterialTheme.colorScheme.error)
            TextButton(
                onClick = {
                    coroutineScope.launch {
                        // With manual = true, the button shows its busy label, and a successful
                        // reload also clears an earlier save error.
                        standAssistantAudioLoad(
                            api, path, user, scope, id, inFlight, editing, loading,
                            manualRetry, loadEpoch, settings, volume, automatic, fresh,
                            saveError, message, manual = true,
                        )
                    }
                },
                enabled = !inFlight.value && !manualRetry.value,
            ) {
                Text(if (manualRetry.value) "正在重试…" else "重试")
            }
        }
    }
}

// Cached settings are shown as offline for at most five minutes.
private fun cachedAudio(scope: String?): JSONObject? {
    if (scope == null) return null
    val item = assistantAudioCache[scope] ?: return null
    // Entries older than 300,000 ms are ignored, as are entries timestamped in the future. For
    // example, an entry stored 200,000 ms ago is used, but one stored 301,000 ms ago returns null.
    if (System.currentTimeMillis() - item.first !in 0..300_000) return null
    // The copy is marked offline with no effective volume, because it may no longer match the
    // device.
    return JSONObject(item.second).put("online", false).put("effectiveVolume", JSONObject.NULL)
}

/**
 * Recomputes the scope from the client's current state, so a reply is applied only while the same
 * user scope is still active.
 */
private fun standAssistantAudioValid(
    scope: String?,
    client: RenriDorApiClient,
    user: AppUser,
    terminalId: Int,
): Boolean = scope != null && scope == client.deviceListScope(user)?.let {
    "$it|assistant-audio|$terminalId"
}

/**
 * getInt and getBoolean throw when a key is missing. Both callers run this inside their try
 * blocks, so a malformed reply is handled as a failure.
 */
private fun standAssistantAudioAccept(
    scope: String?,
    settings: MutableState<JSONObject?>,
    volume: MutableFloatState,
    automatic: MutableState<Boolean>,
    fresh: MutableState<Boolean>,
    value: JSONObject,
) {
    settings.value = value
    volume.floatValue = value.getInt("volume").toFloat()
    automatic.value = value.getBoolean("autoVolume")
    fresh.value = true
    // Stores the full reply text with the current time, which cachedAudio later checks for age.
    scope?.let { assistantAudioCache[it] = System.currentTimeMillis() to value.toString() }
}

internal suspend fun standAssistantAudioLoad(
    client: RenriDorApiClient,
    path: String,
    user: AppUser,
    scope: String?,
    terminalId: Int,
    inFlight: MutableState<Boolean>,
    editing: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    manualRetry: MutableState<Boolean>,
    loadEpoch: MutableIntState,
    settings: MutableState<JSONObject?>,
    volume: MutableFloatState,
    automatic: MutableState<Boolean>,
    fresh: MutableState<Boolean>,
    saveError: MutableState<Boolean>,
    message: MutableState<String>,
    manual: Boolean = false,
) {
    // Skips the load while the scope is invalid, a save is running, the user is dragging, or
    // another load is active.
    if (!standAssistantAudioValid(scope, client, user, terminalId) || inFlight.value || editing.value || loading.value) return
    loading.value = true
    manualRetry.value = manual
    val epoch = loadEpoch.intValue
    try {
        val value = client.deviceRequest(path, user.id) as JSONObject
        // Drops the reply if the scope changed, a save started since the request (the epoch was
        // bumped), or a drag began.
        if (!standAssistantAudioValid(scope, client, user, terminalId) || epoch != loadEpoch.intValue || editing.value) {
            return@standAssistantAudioLoad
        }
        standAssistantAudioAccept(scope, settings, volume, automatic, fresh, value)
        // An automatic reload keeps an existing save-error message; only a manual retry clears it.
        // For example, after a failed save, a load on the next STARTED refreshes the values but
        // leaves the message until the user taps retry.
        if (!saveError.value || manual) {
            message.value = ""
            saveError.value = false
        }
    } catch (error: Exception) {
        // Cancellation is rethrown so that stopping the lifecycle or leaving composition actually
        // ends the coroutine.
        if (error is CancellationException) throw error
        // A failure is reported only if the scope is unchanged and no save has started since. It
        // disables the controls and drops the cache entry.
        if (standAssistantAudioValid(scope, client, user, terminalId) && epoch == loadEpoch.intValue) {
            fresh.value = false
            message.value = error.message ?: "音量读取失败，请重试"
            scope?.let { assistantAudioCache.remove(it) }
        }
    } finally {
        // The finally block also runs on stale returns and on cancellation, so the busy flags are
        // never left set.
        loading.value = false
        manualRetry.value = false
    }
}

private fun standAssistantAudioSave(
    coroutineScope: CoroutineScope,
    fresh: MutableState<Boolean>,
    inFlight: MutableState<Boolean>,
    settings: MutableState<JSONObject?>,
    loadEpoch: MutableIntState,
    message: MutableState<String>,
    saveError: MutableState<Boolean>,
    client: RenriDorApiClient,
    path: String,
    user: AppUser,
    scope: String?,
    terminalId: Int,
    volume: MutableFloatState,
    automatic: MutableState<Boolean>,
    body: JSONObject,
) {
    // A save needs a server-fresh settings object with a revision, and only one save may run at a
    // time.
    if (!fresh.value || inFlight.value || settings.value == null) return
    inFlight.value = true
    // Bumping the epoch invalidates any load already in flight, so its older reply cannot
    // overwrite the save's reply.
    loadEpoch.intValue++
    message.value = ""
    saveError.value = false
    // Copies the body, then adds the last accepted revision and a random 32-character hex request
    // key.
    val request = JSONObject(body.toString())
        .put("revision", settings.value!!.getInt("revision"))
        .put("requestKey", UUID.randomUUID().toString().replace("-", ""))
    // The save runs in the composition's coroutine scope, so leaving the screen cancels it, and
    // finally still clears inFlight.
    coroutineScope.launch {
        try {
            val value = client.deviceRequest(path, user.id, "PUT", request) as JSONObject
            if (standAssistantAudioValid(scope, client, user, terminalId)) {
                standAssistantAudioAccept(scope, settings, volume, automatic, fresh, value)
            }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            if (standAssistantAudioValid(scope, client, user, terminalId)) {
                // Restores the controls from the last accepted settings and disables them until a
                // reload. The saveError flag keeps this message through automatic reloads.
                val original = settings.value!!
                volume.floatValue = original.getInt("volume").toFloat()
                automatic.value = original.getBoolean("autoVolume")
                fresh.value = false
                saveError.value = true
                message.value = "音量修改尚未确认，请刷新核对。${error.message ?: ""}"
            }
        } finally {
            inFlight.value = false
        }
    }
}
