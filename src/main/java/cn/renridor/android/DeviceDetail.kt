/*
 * Builds the device detail screen as one composable. It keeps a navigation stack whose last entry
 * picks both the page and the API subpath, and it remembers every page's state holders, keyed by
 * device id and some also by subpath. Two effects, a refresh loop and a live stream, write into
 * those holders, while rendering hands them on to the column content inside DevicePage.
 * Confirmation, rename, add-parrot and Wi-Fi help overlays draw over the page when their flags are
 * set. Disposable effects take the Bluetooth client and the stream's HTTP client when they change
 * or the screen leaves composition.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * A device's detail, opened from the Devices tab: a stack of pages (the last shows) rendered by
 * DeviceDetailColumnContent. It holds the pages' state: the stand's state at "terminals/<id>/stand"
 * (another device's at "terminals/<id>"), the feeding and auto-weight pages' own, each seeded from
 * the phone's caches, kept current by the refresh loop and the stand's stream. Its dialogs confirm
 * the pages' actions, rename the device and help with the stand's Wi-Fi.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DeviceDetail(api: RenriDorApiClient, user: AppUser, device: JSONObject, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val session = LocalStandBluetoothSession.current
    // optInt yields 0 when the device has no numeric id, so every such device shares key 0 for the
    // state below.
    val id = device.optInt("id")
    val stand = device.optString("terminalType") == "smart_stand"
    // For example, a smart_stand with id 7 reads terminals/7/stand, and a device of any other type
    // with id 7 reads terminals/7.
    val path = if (stand) "terminals/$id/stand" else "terminals/$id"
    // The stack starts at overview and is rebuilt only when id changes, not when a new device
    // object with the same id arrives.
    val navigation = remember(id) { mutableStateListOf("overview") }
    // last() throws on an empty list, so the stack must never be emptied while this screen
    // composes.
    val page = navigation.last()
    // Only feeding and weight have their own endpoint; for id 7 on a stand, feeding reads
    // terminals/7/stand/feeding, and settings and every other page read terminals/7/stand.
    val subpath = when (page) {
        "feeding" -> "$path/feeding"
        "weight" -> "$path/auto-weight"
        else -> path
    }
    // remember without keys runs this once for the composable's lifetime, before the cache is read
    // just below.
    remember { StandSettingsCache.initialize(context) }
    val lastStandSnapshot = remember(id) { mutableStateOf<JSONObject?>(null) }
    // Rebuilt on each subpath change. The device path prefers this screen's last snapshot, then
    // the per-user cache, then an empty object; page paths take the list scope's page snapshot or
    // an empty object.
    val state = remember(id, subpath) {
        mutableStateOf(
            if (subpath == path) {
                lastStandSnapshot.value ?: StandSettingsCache.get(user.id, path) ?: JSONObject()
            } else {
                StandPageSnapshots.get(api.deviceListScope(user), subpath) ?: JSONObject()
            },
        )
    }
    // Round-tripping through toString gives a deep copy, so edits to config never touch the config
    // inside state; the copy is empty when state has none.
    val config = remember(id, subpath) { mutableStateOf(JSONObject((state.value.optJSONObject("config") ?: JSONObject()).toString())) }
    // Keyed by subpath as well, so dirty, config and feeding history reset on every page change,
    // and unsaved edits are dropped.
    val dirty = remember(id, subpath) { mutableStateOf(false) }
    val feedingHistory = remember(id, subpath) { mutableStateOf(FeedingHistory.snapshot(JSONObject(), state.value)) }
    // The holders from here down are keyed by id only, so they survive page switches within the
    // same device.
    val carePending = remember(id) { mutableStateOf<JSONObject?>(null) }
    val pendingFeedingConfig = remember(id) { mutableStateOf<JSONObject?>(null) }
    val pendingAutoWeight = remember(id) { mutableStateOf<Boolean?>(null) }
    val pendingAutoUpdate = remember(id) { mutableStateOf<Boolean?>(null) }
    val error = remember(id) { mutableStateOf<String?>(null) }
    val busy = remember(id) { mutableStateOf(false) }
    val careSaving = remember(id) { mutableStateOf(false) }
    val rewardBusy = remember(id) { mutableStateOf(false) }
    val rewardIntent = remember(id) { mutableStateOf<Boolean?>(null) }
    val rewardError = remember(id) { mutableStateOf<String?>(null) }
    val rewardJob = remember(id) { mutableStateOf<Job?>(null) }
    val submittingStop = remember(id) { mutableStateOf(false) }
    // serial goes to both the loop and the stream. Each increment of refresh restarts the refresh
    // loop keyed on it.
    val serial = remember(id) { mutableIntStateOf(0) }
    val refresh = remember(id) { mutableIntStateOf(0) }
    val presetEditVersion = remember(id) { mutableIntStateOf(0) }
    val standAccessDenied = remember(id) { mutableStateOf(false) }
    val standCloudUnavailable = remember(id) { mutableStateOf(false) }
    val streamConnected = remember(id) { mutableStateOf(false) }
    val historyBusy = remember(id) { mutableStateOf(false) }
    val historyError = remember(id) { mutableStateOf<String?>(null) }
    val deviceName = remember(id) { mutableStateOf(device.optString("name")) }
    val renameDraft = remember(id) { mutableStateOf("") }
    val renameOpen = remember(id) { mutableStateOf(false) }
    val renameTarget = remember(id) { mutableStateOf<JSONObject?>(null) }
    val wifiHelp = remember(id) { mutableStateOf(false) }
    val showAddParrot = remember(id) { mutableStateOf(false) }
    val dialogRelease = remember(id) { mutableStateOf<JSONObject?>(null) }
    val confirm = remember(id) { mutableStateOf<StandConfirmation?>(null) }
    val feedingOnline = remember(id) { mutableStateOf<Boolean?>(null) }
    // These updated-state holders let the long-running loop read the current page and stream
    // status without restarting when they change.
    val currentPage = rememberUpdatedState(page)
    val currentStreamConnected = rememberUpdatedState(streamConnected.value)
    // A history load receives this context together with its updated-state twin, so it can compare
    // the context it started under with the current one.
    val historyContext = "$id|$subpath"
    val currentHistoryContext = rememberUpdatedState(historyContext)
    // A stand with a Bluetooth session in scope reuses the session's client; anything else gets a
    // device-local client. The client is rebuilt when the user or device id changes.
    val rewardBluetooth = remember(user.id, id) {
        if (stand && session != null) {
            session.clientFor(user, device)
        } else {
            AndroidDeviceBluetooth(context, api, user.id, id, device.optString("terminalType"), scope, device.optString("hardwareId")) { false }
        }
    }
    // One HTTP client per screen instance serves the stream and is handed to
    // StreamClientDisposable when the effect is disposed.
    val streamClient = remember { OkHttpClient() }
    // Re-runs when the Bluetooth client changes. Only stands enter the session's detail mode, and
    // the disposable also receives the reward job holder.
    DisposableEffect(rewardBluetooth) {
        if (stand) session?.enterDetail(user, device, rewardBluetooth)
        RewardJobDisposable(session, stand, rewardBluetooth, rewardJob)
    }
    DisposableEffect(streamClient) { StreamClientDisposable(streamClient) }
    // Restarts on every page change or refresh increment, which cancels the previous loop's
    // coroutine.
    LaunchedEffect(page, refresh.intValue) {
        deviceDetailRefreshLoop(
            stand, page, user, id, api, subpath, path, serial, standCloudUnavailable, standAccessDenied, state,
            lastStandSnapshot, dirty, carePending, error, feedingHistory, pendingFeedingConfig, config, currentPage,
            currentStreamConnected,
        )
    }
    // Keyed on page only, so a refresh increment does not reopen the stream; the stream itself
    // receives refresh and can increment it.
    LaunchedEffect(page) {
        runDeviceDetailStream(
            stand, page, streamClient, api, subpath, user, streamConnected, serial, path, state, lastStandSnapshot,
            dirty, carePending, error, feedingHistory, pendingFeedingConfig, config, refresh,
        )
    }
    // Assigned during composition and set to null away from the feeding page, so other pages see
    // no online status.
    feedingOnline.value = if (page == "feeding") feedingConnectionOnline(state.value) else null
    // When state has no reported object, pages read from an empty object and fall back to their
    // defaults.
    val report = state.value.optJSONObject("reported") ?: JSONObject()
    // Overview falls back to the type's display name when the name is blank, or to an empty title
    // for an unknown type; unknown pages also get an empty title.
    val title = when (page) {
        "overview" -> deviceName.value.ifBlank { DeviceProtocol.types[device.optString("terminalType")].orEmpty() }
        "feeding" -> "喂食"
        "weight" -> "自动体重"
        "settings" -> "照护设置"
        "updates" -> "固件更新"
        "information" -> "设备信息"
        "servo-trim" -> "出料位置微调"
        "assistant" -> "小智助手"
        "voice" -> "语音提醒"
        "companion", "training" -> "学说话陪练"
        "ble" -> "称重"
        "authorization" -> if (device.optString("terminalType") == "smart_scale") "为谁记录体重" else "照护我的鹦鹉"
        "reminders" -> "日常提醒"
        else -> ""
    }
    // While the cloud cannot be reached, a stand's pages that it serves over Bluetooth alone show as the local stand's.
    if (stand && standCloudUnavailable.value && LocalStandActivityContract.supportsOfflinePage(page)) {
        // The early return skips the normal page and every overlay below, including an open
        // confirmation or rename.
        LocalStandDetail(api, user, device.optString("hardwareId"), deviceName.value, device, id, page, { deviceDetailNavigate(navigation, it) }, null) {
            deviceDetailBack(navigation, onBack)
        }
        return
    }
    // The refresh action increments refresh, which restarts the loop effect keyed on it.
    DevicePage(title, busy.value, stand, { deviceDetailBack(navigation, onBack) }, { refresh.intValue += 1 }) {
        DeviceDetailColumnContent(
            stand, page, report, ScalePageRewards.pendingRestore("${user.id}:$id") != null, device, user, id, deviceName,
            rewardIntent, scope, state, api, path, rewardBluetooth, config, subpath, lastStandSnapshot, dirty,
            carePending, feedingHistory, rewardError, user.role == "super_admin", navigation, context, historyBusy,
            historyContext, historyError, currentHistoryContext, onBack, careSaving, presetEditVersion, error, refresh,
            busy, standAccessDenied, rewardBusy, renameDraft, renameOpen, pendingFeedingConfig, rewardJob, wifiHelp,
            pendingAutoWeight, submittingStop, serial, pendingAutoUpdate, confirm, feedingOnline, showAddParrot,
            dialogRelease,
        )
    }
    // Only one confirmation shows at a time. Its button closes the confirmation before perform
    // runs, so perform can raise a new one.
    confirm.value?.let { confirmation ->
        val close = { confirm.value = null }
        val body: @Composable () -> Unit = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(confirmation.message, color = standMuted, fontSize = 14.sp)
                confirmation.summary.forEach { (label, value) -> StandDataRow(label, value) }
            }
        }
        val button: @Composable () -> Unit = {
            StandConfirmButton({
                close()
                confirmation.perform()
            }, destructive = confirmation.destructive) { Text(confirmation.button) }
        }
        // useSheet picks a bottom sheet with its own cancel row; otherwise a dialog shows the same
        // body, button and cancel.
        if (confirmation.useSheet) {
            ModalBottomSheet(close) {
                Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).navigationBarsPadding(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    Text(confirmation.title, color = standText, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                    body()
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        TextButton(close) { Text("取消") }
                        button()
                    }
                }
            }
        } else {
            StandDialog(close, { Text(confirmation.title) }, body, button, { TextButton(close) { Text("取消") } })
        }
    }
    if (renameOpen.value) {
        // While a save runs (renameTarget set), taps on the dimmed background and the cancel
        // button do nothing.
        val renaming = renameTarget.value != null
        // Drawn over the page in the page's window: a dialog's window would give its text field
        // the initial focus.
        Box(
            Modifier.fillMaxSize().background(Color(0x66000000)).pointerInput(Unit) { detectTapGestures { if (!renaming) renameOpen.value = false } },
            contentAlignment = Alignment.Center,
        ) {
            // The empty tap detector consumes taps on the card, so they never reach the
            // background's detector, which would close the overlay.
            Column(
                Modifier.padding(24.dp).background(Color.White, RoundedCornerShape(20.dp)).pointerInput(Unit) { detectTapGestures { } }.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text("重命名", color = standText, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                // Input is cut to 20 characters as it is typed; the stored name is trimmed only
                // after a successful save.
                OutlinedTextField(renameDraft.value, { renameDraft.value = it.take(20) }, label = { Text("设备名称") }, singleLine = true)
                Row(Modifier.align(Alignment.End)) {
                    TextButton({ renameOpen.value = false }, enabled = !renaming) { Text("取消") }
                    TextButton({
                        // Set before launching, so both buttons disable at once on the same
                        // recomposition.
                        renameTarget.value = device
                        scope.launch {
                            try {
                                renameDeviceTerminal(api, user, renameTarget, renameDraft)
                                deviceName.value = renameDraft.value.trim()
                            } catch (exception: Exception) {
                                // Cancellation is rethrown, so a cancelled scope ends the
                                // coroutine instead of showing an error.
                                if (exception is CancellationException) throw exception
                                error.value = exception.message
                                renameTarget.value = null
                            }
                            // Reached on success and after a handled failure, so the overlay
                            // closes either way; a failure's message goes to the shared error.
                            renameOpen.value = false
                        }
                    }, enabled = renameDraft.value.isNotBlank() && !renaming) { Text("保存") }
                }
            }
        }
    }
    if (showAddParrot.value) {
        // After a parrot is added, the overlay closes and refresh is incremented to reload the
        // page.
        AddParrotOverlay(api, user, onDismiss = { showAddParrot.value = false }) {
            showAddParrot.value = false
            refresh.intValue += 1
        }
    }
    // The help dialog only explains Wi-Fi requirements and re-setup; dismissing it or pressing its
    // button clears the flag.
    if (wifiHelp.value) {
        StandDialog(
            { wifiHelp.value = false },
            { Text("配网帮助") },
            { Text("请确认站架已通电、路由器为 2.4GHz Wi-Fi 且信号良好。仍无法联网时，可在设备列表点击“添加”，靠近站架后重新设置 Wi-Fi。") },
            { TextButton({ wifiHelp.value = false }) { Text("知道了") } },
        )
    }
}
