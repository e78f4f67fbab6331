/*
 * Renders the body of a device detail screen and sends the edits made there. The page string picks
 * what is drawn: overview, information, updates, settings, weight, feeding, companion pages and a
 * few stand tools. Almost every value arrives as a MutableState owned by the caller, so this code
 * and helpers such as deviceDetailAction, applyDeviceDetail and DeviceRefreshTask read and write
 * the same state, config, report and flag objects. User actions build a JSON body and hand it to
 * deviceDetailAction, and its success callback passes the response to applyDeviceDetail. savePlans
 * and saveAutoUpdate follow that same send-then-apply order for feeding plans and the auto-update
 * switch.
 */
package cn.renridor.android

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * A ColumnScope extension, so every element lands in the caller's Column and can use align or
 * weight. It keeps no state of its own except the remembered locals in the updates, information
 * and feeding branches. Those leave the composition when another page is shown, so they reset on
 * return. Most parameters are passed on unchanged to the action and loading helpers.
 */
@Composable
internal fun ColumnScope.DeviceDetailColumnContent(
    stand: Boolean,
    page: String,
    report: JSONObject,
    restoringRewards: Boolean,
    device: JSONObject,
    user: AppUser,
    id: Int,
    deviceName: MutableState<String>,
    rewardIntent: MutableState<Boolean?>,
    scope: CoroutineScope,
    state: MutableState<JSONObject>,
    api: RenriDorApiClient,
    path: String,
    rewardBluetooth: AndroidDeviceBluetooth,
    config: MutableState<JSONObject>,
    subpath: String,
    lastStandSnapshot: MutableState<JSONObject?>,
    dirty: MutableState<Boolean>,
    carePending: MutableState<JSONObject?>,
    feedingHistory: MutableState<JSONObject>,
    rewardError: MutableState<String?>,
    showAdminVoiceCards: Boolean,
    navigation: SnapshotStateList<String>,
    context: Context,
    historyBusy: MutableState<Boolean>,
    historyContext: String,
    historyError: MutableState<String?>,
    currentHistoryContext: State<String>,
    onBack: () -> Unit,
    careSaving: MutableState<Boolean>,
    presetEditVersion: MutableIntState,
    error: MutableState<String?>,
    refresh: MutableIntState,
    busy: MutableState<Boolean>,
    standAccessDenied: MutableState<Boolean>,
    rewardBusy: MutableState<Boolean>,
    renameDraft: MutableState<String>,
    renameOpen: MutableState<Boolean>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    rewardJob: MutableState<Job?>,
    wifiHelp: MutableState<Boolean>,
    pendingAutoWeight: MutableState<Boolean?>,
    submittingStop: MutableState<Boolean>,
    serial: MutableIntState,
    pendingAutoUpdate: MutableState<Boolean?>,
    confirm: MutableState<StandConfirmation?>,
    feedingOnline: MutableState<Boolean?>,
    showAddParrot: MutableState<Boolean>,
    dialogRelease: MutableState<JSONObject?>,
) {
    // The error state is copied into a local because a MutableState property can't be smart-cast
    // to non-null.
    val errorText = error.value
    if (errorText != null) {
        Text(
            text = errorText,
            color = Color(0xFFAF442B),
        )
        // Retry adds one to the shared refresh counter and does not clear the error; for example 3
        // becomes 4. Anything keyed on that counter sees the change.
        TextButton(onClick = {
            refresh.intValue = refresh.intValue + 1
        }) {
            Text("重试")
        }
    }
    // The bar is hidden while a care save is running, even though busy is also true then.
    if (busy.value && !careSaving.value) {
        LinearProgressIndicator(Modifier.fillMaxWidth())
    }
    // The dash placeholder is used only for stands with an empty state object. The ble page is
    // left out, so it can draw from the device entry alone. Overview is also left out unless
    // access was denied, because it can build a cached hero from the device list entry. Example:
    // stand, empty state, page "updates" shows the dash; page "overview" with access allowed falls
    // through to the hero.
    if (stand &&
        state.value.length() == 0 &&
        page != "ble" &&
        (page != "overview" || standAccessDenied.value)
    ) {
        Text(
            "\u2014",
            color = standMuted,
            modifier = Modifier
                .align(Alignment.CenterHorizontally),
        )
    } else {
        // Unknown page names reach the empty else branch, so only the bottom spacer is drawn.
        when (page) {
            "overview" -> {
                // Synced needs four things at once: online, and reportFresh, which counts as true
                // when the field is missing. The state revision must also equal the report's
                // appliedRevision, and the effective enabled flag must match the config. The
                // defaults -1 and -2 differ, so a state and report that both lack a revision never
                // count as synced.
                val standState = state.value
                val synced = standState.optBoolean("online") &&
                    standState.optBoolean("reportFresh", true) &&
                    standState.optInt("revision", -1) == report.optInt("appliedRevision", -2) &&
                    DeviceProtocol.effectiveEnabled(standState) == config.value.optBoolean("enabled")
                // The first matching branch wins. With busy true and a care body pending, the busy
                // text is chosen over the failure text. A cached placeholder state yields an empty
                // string. In the stand branch this text is shown only while carePending holds a
                // body.
                val saveStatus = when {
                    restoringRewards -> "\u6b63\u5728\u6062\u590d\u81ea\u52a8\u5956\u52b1"
                    standState.optBoolean("_cached") -> ""
                    rewardBusy.value -> "\u6b63\u5728\u8fde\u63a5\u5e76\u7b49\u5f85\u7ad9\u67b6\u786e\u8ba4\u2026"
                    busy.value -> "\u6b63\u5728\u81ea\u52a8\u4fdd\u5b58\u2026"
                    carePending.value != null -> "\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"
                    synced -> "\u8bbe\u7f6e\u5df2\u540c\u6b65\u81f3\u7ad9\u67b6"
                    standState.optBoolean("online") -> "\u5df2\u4fdd\u5b58\uff0c\u7b49\u5f85\u7ad9\u67b6\u540c\u6b65"
                    else -> "\u5df2\u4fdd\u5b58\uff0c\u8054\u7f51\u540e\u751f\u6548"
                }
                if (stand) {
                    // A toggle is allowed only for a loaded state: not busy, not the cached
                    // placeholder, and carrying a revision key.
                    val canToggle = !busy.value &&
                        !state.value.optBoolean("_cached") &&
                        state.value.has("revision")
                    // Before the first load, show a cached placeholder built from the device list entry.
                    val heroState = if (state.value.length() == 0) {
                        val cached = JSONObject()
                            .put("productVariant", device.optString("productVariant"))
                            .put("_cached", true)
                        val runtime = device.optJSONObject("runtimeStatus") ?: JSONObject()
                        val display = runtime.optJSONObject("_displayStatus")
                            ?: runtime.optJSONObject("_connectionStatus")
                            ?: runtime
                        cached.put("_displayStatus", display)
                    } else {
                        state.value
                    }
                    // This lookup falls back straight from _displayStatus to the whole
                    // runtimeStatus object. It skips the _connectionStatus step used for the hero
                    // placeholder.
                    val runtimeStatus = device.optJSONObject("runtimeStatus")?.let {
                        it.optJSONObject("_displayStatus") ?: it
                    }
                    // The reported value is kept only when the runtime status is online and
                    // reportFresh is not the boolean false; a missing flag counts as fresh. Even
                    // then, the as? Boolean cast yields null for a missing or non-boolean enabled
                    // value, such as the string "true".
                    val reportedEnabled: Boolean? =
                        if (runtimeStatus != null &&
                            runtimeStatus.optBoolean("online") &&
                            runtimeStatus.opt("reportFresh") != false
                        ) {
                            runtimeStatus.optJSONObject("reported")?.opt("enabled") as? Boolean
                        } else {
                            null
                        }
                    val name = deviceName.value
                    // A pending reward intent overrides the stored value. When it is null,
                    // ScalePageRewards is asked with a key built from the user id and device id;
                    // for example, user 7 and device 12 give "7:12".
                    val rewardEnabled = rewardIntent.value
                        ?: ScalePageRewards.effectiveEnabled("${user.id}:$id", state.value)
                    // Reward toggling also needs no reward request in flight, no restore running,
                    // and no unsaved care body.
                    val rewardToggleEnabled = canToggle &&
                        !rewardBusy.value &&
                        !restoringRewards &&
                        carePending.value == null
                    // Restore errors use the same "userId:deviceId" key as the reward lookup
                    // above.
                    val restoreError = ScalePageRewards.restoreErrors["${user.id}:$id"]
                    // The rename callback copies the current name into the draft before opening
                    // the dialog, so editing starts from the saved name.
                    StandOverviewHero(
                        heroState,
                        name,
                        rewardEnabled,
                        rewardToggleEnabled,
                        "",
                        canToggle,
                        restoringRewards,
                        restoreError,
                        {
                            renameDraft.value = deviceName.value
                            renameOpen.value = true
                        },
                        { enabled: Boolean ->
                            deviceDetailChangeReward(
                                user, id, scope, busy, rewardBusy, rewardIntent, error, state, api, path,
                                rewardBluetooth, config, stand, subpath, page, lastStandSnapshot, dirty,
                                carePending, feedingHistory, pendingFeedingConfig, rewardError, rewardJob,
                                enabled,
                            )
                        },
                        reportedEnabled = reportedEnabled,
                    )
                    // The retry-restore button stays visible while the key is in restoreErrors. It
                    // runs a full DeviceRefreshTask in the given scope and does not remove the
                    // error itself.
                    if (ScalePageRewards.restoreErrors.containsKey("${user.id}:$id")) {
                        StandSecondaryButton(onClick = {
                            scope.launch {
                                DeviceRefreshTask(
                                    api, path, user, id, stand, subpath, page, state, lastStandSnapshot, dirty,
                                    carePending, error, feedingHistory, pendingFeedingConfig, config,
                                ).run()
                            }
                        }) {
                            Text("重试恢复")
                        }
                    }
                    // Comparing opt with false matches only a boolean false. A missing online
                    // field, or one of another type, shows no help button.
                    if (state.value.opt("online") == false) {
                        StandPrimaryButton(onClick = { wifiHelp.value = true }) {
                            Text("配网帮助")
                        }
                    }
                    // The setup hint needs a full stand with a loaded, online, fresh state. One of
                    // calibrated or endpointsReady must also be present and explicitly false.
                    // isNull is true for a missing key as well as JSON null, so absent fields
                    // never trigger it. Because && binds tighter than ||, each isNull/optBoolean
                    // pair is checked as a unit.
                    if (!DeviceProtocol.isBasicStand(state.value) &&
                        !state.value.optBoolean("_cached") &&
                        state.value.optBoolean("online") &&
                        state.value.optBoolean("reportFresh", true) &&
                        (
                            !report.isNull("calibrated") && !report.optBoolean("calibrated") ||
                                !report.isNull("endpointsReady") && !report.optBoolean("endpointsReady")
                            )
                    ) {
                        val capabilities = state.value.optJSONObject("capabilities")
                        // The longer hint variant is chosen only when capabilities exist and
                        // report voiceReminders as true.
                        val setupHint = if (capabilities != null && capabilities.optBoolean("voiceReminders")) {
                            "\u79f0\u91cd\u6216\u51fa\u7cae\u8bbe\u7f6e\u5c1a\u672a\u5b8c\u6210\uff0c\u8bf7\u8054\u7cfb\u552e\u540e\u3002\u8bed\u97f3\u63d0\u793a\u53ef\u72ec\u7acb\u4f7f\u7528\u3002"
                        } else {
                            "\u79f0\u91cd\u6216\u51fa\u7cae\u8bbe\u7f6e\u5c1a\u672a\u5b8c\u6210\uff0c\u8bf7\u8054\u7cfb\u552e\u540e\u3002"
                        }
                        Text(
                            setupHint,
                            modifier = Modifier
                                .background(Color(0xFFFAF4E6), RoundedCornerShape(10.dp))
                                .padding(14.dp),
                            color = Color(0xFF947343),
                            fontSize = 12.sp,
                        )
                    }
                    // Feature cards read the runtime status when the device entry has one;
                    // otherwise they read the whole device entry.
                    val featureSource = device.optJSONObject("runtimeStatus") ?: device
                    // Feature cards are disabled before the first load, during any save or reward
                    // request, during reward restore, and while a failed care body waits.
                    val featuresDisabled = state.value.length() == 0 ||
                        busy.value ||
                        rewardBusy.value ||
                        restoringRewards ||
                        carePending.value != null
                    // Navigation is checked again at click time, so a tap that reaches the
                    // callback during a restore or reward request is ignored.
                    StandFeatureSpace(heroState, featureSource, showAdminVoiceCards, featuresDisabled) { target: String ->
                        if (!restoringRewards && !rewardBusy.value) {
                            deviceDetailNavigate(navigation, target)
                        }
                    }
                    // The pending body is copied into a local so it can be smart-cast and sent
                    // unchanged by the resave action.
                    val pending = carePending.value
                    if (pending != null) {
                        Text(
                            saveStatus,
                            color = Color(0xFF984B32),
                            fontSize = 12.sp,
                        )
                        // Both recovery buttons are hidden while a request runs, which prevents a
                        // second save from starting on top of the first.
                        if (!busy.value) {
                            // Resave sends the stored body with PUT to the device path, not to the
                            // subpath. Only on success does it clear the pending body and dirty
                            // flag and then apply the response, so a second failure leaves the
                            // body in place for another try.
                            StandSecondaryButton(onClick = {
                                deviceDetailAction(
                                    subpath, path, rewardBluetooth, stand, page, scope, busy, state,
                                    pendingFeedingConfig, config, pendingAutoWeight, submittingStop, serial, error,
                                    api, user, refresh, lastStandSnapshot, dirty, carePending, feedingHistory,
                                    pendingAutoUpdate, rewardJob, path, "PUT", pending,
                                ) {
                                    carePending.value = null
                                    dirty.value = false
                                    applyDeviceDetail(
                                        stand, subpath, path, page, user, api, state, lastStandSnapshot, dirty,
                                        carePending, error, feedingHistory, pendingFeedingConfig, config, it,
                                    )
                                }
                            }) {
                                Text("重新保存")
                            }
                            // Discard drops the pending body and bumps the refresh counter to
                            // reload. The dirty flag is left as it is here.
                            TextButton(onClick = {
                                carePending.value = null
                                refresh.intValue = refresh.intValue + 1
                            }) {
                                Text("放弃修改")
                            }
                        }
                    }
                } else {
                    // Devices other than stands get simple cards. The title of the second card
                    // depends on whether terminalType is smart_scale.
                    DeviceCard("") {
                        DeviceNameCard(device, deviceName, renameDraft, renameOpen, busy)
                    }
                    DeviceCard(
                        if (device.optString("terminalType") == "smart_scale") {
                            "\u4e3a\u8c01\u8bb0\u5f55\u4f53\u91cd"
                        } else {
                            "\u7167\u62a4\u6211\u7684\u9e66\u9e49"
                        },
                    ) {
                        StandAuthorizationButton(navigation)
                    }
                    // Only reminder terminals get the reminder and training cards.
                    if (device.optString("terminalType") == "reminder_terminal") {
                        DeviceCard("\u65e5\u5e38\u63d0\u9192") {
                            ReminderButton(navigation)
                        }
                        DeviceCard("\u5b66\u8bf4\u8bdd\u966a\u7ec3") {
                            DeviceDetailTrainingButton(navigation)
                        }
                    }
                }
            }

            "information" -> {
                // The details lambda is built for every information render but is only used by the
                // non-stand card below.
                val informationDetails: @Composable ColumnScope.() -> Unit = {
                    InformationDetails(
                        subpath, path, state, rewardBluetooth, stand, page, config, scope, api, user,
                        lastStandSnapshot, dirty, carePending, feedingHistory, context, device, report, id, onBack,
                        busy, pendingFeedingConfig, pendingAutoWeight, submittingStop, serial, error, refresh,
                        pendingAutoUpdate, rewardJob, confirm,
                    )
                }
                if (stand) {
                    // The hardware id comes from the loaded state and falls back to the device
                    // list entry when it is blank.
                    val hardwareId = state.value.optString("hardwareId").ifBlank { device.optString("hardwareId") }
                    // The copied flag is keyed on the hardware id, so it resets to false when a
                    // different id is shown.
                    val idCopied = remember(hardwareId) { mutableStateOf(false) }
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(
                            Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    deviceName.value.ifBlank { "\u667a\u80fd\u7ad9\u67b6" },
                                    modifier = Modifier.weight(1f),
                                    color = standText,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                // Renaming is blocked while busy and while the state is only the
                                // cached placeholder.
                                IconButton(
                                    onClick = {
                                        renameDraft.value = deviceName.value
                                        renameOpen.value = true
                                    },
                                    enabled = !busy.value && !state.value.optBoolean("_cached"),
                                ) {
                                    Icon(Icons.Filled.Edit, contentDescription = "重命名")
                                }
                            }
                            Text(
                                standConnectionStatus(state.value),
                                color = standGreen,
                                fontSize = 14.sp,
                            )
                            // Only the last six characters are shown, upper-cased with Locale.ROOT
                            // so the result does not depend on the phone's language. For example,
                            // "a1b2c3d4e5" shows "C3D4E5"; an id shorter than six characters is
                            // shown whole.
                            if (hardwareId.isNotBlank()) {
                                Text(
                                    "\u8bbe\u5907 ID \u5c3e\u53f7\uff1a" + hardwareId.takeLast(6).uppercase(Locale.ROOT),
                                    color = standMuted,
                                    fontSize = 12.sp,
                                )
                            }
                        }
                        DeviceImage(
                            R.drawable.stand_ui_hero,
                            null,
                            132,
                            Modifier
                                .size(132.dp)
                                .background(Color(0xFFFFF6CE), RoundedCornerShape(24.dp)),
                        )
                    }
                    StandInformationHeading("\u57fa\u672c\u4fe1\u606f")
                    StandInformationRow("\u8bbe\u5907\u540d\u79f0", deviceName.value.ifBlank { "\u2014" })
                    StandInformationRow("\u8bbe\u5907\u7f16\u53f7") {
                        // StandInformationRowContent returns a content lambda that is invoked here
                        // with the row's receiver.
                        StandInformationRowContent(hardwareId, context, idCopied).invoke(this)
                    }
                    // The version label falls back to the report's version, and then to a dash
                    // when neither is present.
                    StandInformationRow(
                        "\u5f53\u524d\u7248\u672c",
                        state.value.optString("firmwareVersionLabel").ifBlank { report.optString("version", "\u2014") },
                    )
                    StandInformationHeading("\u8fd0\u884c\u72b6\u6001")
                    if (DeviceProtocol.isBasicStand(state.value)) {
                        StandInformationRow("\u5582\u98df\u72b6\u6001", basicStatus(state.value, "feeding"))
                    } else {
                        // A dash is shown when the config's enabled value is not a Boolean, for
                        // example before the config loads. Otherwise the label follows the
                        // effective enabled value read from the state, not the config flag itself.
                        StandInformationRow(
                            "\u81ea\u52a8\u5956\u52b1",
                            if (config.value.opt("enabled") !is Boolean) {
                                "\u2014"
                            } else if (DeviceProtocol.effectiveEnabled(state.value)) {
                                "\u5df2\u542f\u7528"
                            } else {
                                "\u5df2\u505c\u7528"
                            },
                        )
                    }
                    if (DeviceProtocol.isBasicStand(state.value)) {
                        StandInformationRow("\u79f0\u91cd\u72b6\u6001", basicStatus(state.value, "weighing"))
                    } else {
                        StandInformationRow("\u5f53\u524d\u72b6\u6001", presentStandHome(state.value).title)
                    }
                    // Last seen uses lastSeenAt and falls back to reportedAt; when both are blank
                    // a dash is shown instead of a formatted time.
                    val lastSeen = state.value.optString("lastSeenAt").ifBlank { state.value.optString("reportedAt") }
                    StandInformationRow(
                        "\u6700\u8fd1\u5728\u7ebf",
                        if (lastSeen.isBlank()) "\u2014" else displayDeviceTime(lastSeen),
                    )
                    StandInformationHeading("\u5f53\u524d\u79f0\u91cd")
                    // isNull covers both a missing key and JSON null. optString prints a number as
                    // text, so 12.5 becomes "12.5 g".
                    StandInformationRow(
                        "\u7ad9\u6746\u91cd\u91cf",
                        if (report.isNull("perchGrams")) "\u2014 g" else report.optString("perchGrams") + " g",
                    )
                    if (!DeviceProtocol.isBasicStand(state.value)) {
                        StandInformationRow(
                            "\u5e95\u76d8\u91cd\u91cf",
                            if (report.isNull("trayGrams")) "\u2014 g" else report.optString("trayGrams") + " g",
                        )
                    }
                    // A non-blank report error shows the description from presentStandHome, not
                    // the raw error string.
                    if (!report.isNull("error") && report.optString("error").isNotBlank()) {
                        Text(
                            presentStandHome(state.value).description,
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 12.sp,
                        )
                    }
                } else {
                    DeviceCard("", informationDetails)
                }
            }

            "updates" -> {
                // The confirmation dialog flag lives only while the updates page is composed.
                val testingDialogOpen = remember { mutableStateOf(false) }
                if (testingDialogOpen.value) {
                    StandDialog(
                        { testingDialogOpen.value = false },
                        { Text("固件测试") },
                        { Text("确定要退出固件测试吗？") },
                        {
                            FirmwareTestingConfirmButton(
                                subpath, path, state, rewardBluetooth, stand, page, config, scope, api, user,
                                lastStandSnapshot, dirty, carePending, feedingHistory, testingDialogOpen, error,
                                pendingFeedingConfig, busy, pendingAutoWeight, submittingStop, serial, refresh,
                                pendingAutoUpdate, rewardJob,
                            )
                        },
                        { FirmwareTestingDismissButton(testingDialogOpen) },
                    )
                }
                // The release is looked up only when no error text is set, so an error hides the
                // release card data.
                val release = if (error.value.isNullOrBlank()) DeviceProtocol.release(state.value) else null
                val ota = state.value.optJSONObject("ota")
                // An OTA request matches when its requestId equals the report's otaRequest.
                // optString returns an empty string for missing keys, so an ota object without
                // requestId also matches a report without otaRequest.
                val otaMatches = ota != null && ota.optString("requestId") == report.optString("otaRequest")
                val otaFailed = otaMatches && report.optString("otaStatus") == "failed"
                // Success needs the matching request, status success, the reported version equal
                // to the OTA target version, and a device state other than "OTA".
                val otaSucceeded = otaMatches &&
                    report.optString("otaStatus") == "success" &&
                    report.optString("version") == ota?.optString("version") &&
                    report.optString("state") != "OTA"
                val adminUpgrade = state.value.optJSONObject("adminUpgrade")
                // An upgrade counts as in progress unless the matching OTA failed. Otherwise it is
                // in progress when an admin upgrade is not replaceable, or when an OTA exists that
                // has not yet succeeded. Example: an OTA with report status "running" is in
                // progress; the same OTA with status "failed" is not.
                val upgradeInProgress = !otaFailed &&
                    (adminUpgrade != null && !adminUpgrade.optBoolean("replaceable") || ota != null && !otaSucceeded)
                val progress = standOtaProgress(report, otaMatches, state.value.optBoolean("otaConfirmationDelayed"))
                // During an upgrade, the notes come from the admin upgrade, then from the releases
                // entry whose version equals the OTA target, and then from an empty string.
                // Otherwise the notes come from the current release.
                val notes = if (upgradeInProgress) {
                    adminUpgrade?.optString("notes")?.takeIf { it.isNotEmpty() }
                        ?: objects(state.value, "releases")
                            .firstOrNull { it.optString("version") == ota?.optString("version") }
                            ?.optString("notes")
                        ?: ""
                } else {
                    release?.optString("notes") ?: ""
                }
                StandSubpageSection("") {
                    FirmwareRelease(
                        upgradeInProgress, adminUpgrade, ota, release, otaFailed, progress, report, otaSucceeded,
                        notes, refresh, busy, state, error, dialogRelease,
                    )
                }
                StandSubpageSection("") {
                    AutoUpdateSettings(
                        subpath, path, state, rewardBluetooth, stand, page, config, scope, api, user,
                        lastStandSnapshot, dirty, carePending, feedingHistory, pendingAutoUpdate, error,
                        pendingFeedingConfig, busy, pendingAutoWeight, submittingStop, serial, refresh, rewardJob,
                    )
                }
                // The testing section appears only when the state has firmwareTesting set to true.
                if (state.value.optBoolean("firmwareTesting")) {
                    StandFold("\u56fa\u4ef6\u6d4b\u8bd5\u8d44\u683c \u00b7 \u5df2\u52a0\u5165") {
                        FirmwareTesting(busy, state, testingDialogOpen)
                    }
                }
            }

            "settings" -> {
                // The settings definition is remembered with no key, so it is built once each time
                // the settings page enters composition.
                val definition = remember { StandSettingsDefinition.value(context) }
                StandVisualBanner(
                    "\u8ba9\u7ad9\u67b6\u66f4\u61c2\u65e5\u5e38",
                    "\u9009\u62e9\u9002\u5408\u65e5\u5e38\u7167\u62a4\u7684\u8282\u594f",
                    R.drawable.stand_ui_hero,
                    Color(0xFFFFF6CE),
                )
                StandSubpageSection("") {
                    CareSettings(
                        report, definition, config, presetEditVersion, dirty, page, state, user, id, careSaving,
                        scope, api, path, subpath, carePending, stand, lastStandSnapshot, feedingHistory,
                        rewardBluetooth, rewardIntent, rewardError, busy, rewardBusy, error, pendingFeedingConfig,
                        rewardJob, serial, refresh, pendingAutoWeight, submittingStop, pendingAutoUpdate,
                    )
                }
                StandSubpageSection("") {
                    StandSettingsLinks(navigation, dirty, busy, state)
                }
                // The manual save button appears only with unsaved changes and no running request.
                // It is disabled during a reward request or on the cached placeholder, and it
                // sends the config value as it is at click time.
                if (dirty.value && !busy.value) {
                    StandSecondaryButton(
                        onClick = {
                            deviceDetailSaveCare(
                                page, user, id, scope, path, state, rewardBusy, careSaving, busy, serial, error,
                                api, subpath, dirty, presetEditVersion, config, carePending, stand,
                                lastStandSnapshot, feedingHistory, pendingFeedingConfig, refresh, rewardBluetooth,
                                pendingAutoWeight, submittingStop, pendingAutoUpdate, rewardJob, config.value,
                            )
                        },
                        enabled = !rewardBusy.value && !state.value.optBoolean("_cached"),
                    ) {
                        Text("保存设置")
                    }
                }
            }

            "weight" -> {
                StandAutoWeightHero()
                // The add-parrot prompt appears only when the birds key exists and its array is
                // empty; a state without the key shows nothing.
                if (state.value.has("birds") && objects(state.value, "birds").isEmpty()) {
                    // A birdSetupStatus of no_record_permission switches the section to the
                    // permission title.
                    val noPermission = state.value.optString("birdSetupStatus") == "no_record_permission"
                    StandSubpageSection(
                        if (noPermission) {
                            "\u9700\u8981\u4f53\u91cd\u8bb0\u5f55\u6743\u9650"
                        } else {
                            "\u5148\u6dfb\u52a0\u9e66\u9e49"
                        },
                    ) {
                        StandSubpagePermissionSection(noPermission, showAddParrot, refresh, busy)
                    }
                }
                StandSubpageSection("") {
                    StandSubpageRecordSection(
                        subpath, path, state, rewardBluetooth, stand, page, config, scope, api, user,
                        lastStandSnapshot, dirty, carePending, feedingHistory, pendingAutoWeight, busy,
                        pendingFeedingConfig, submittingStop, serial, error, refresh, pendingAutoUpdate, rewardJob,
                        confirm,
                    )
                }
                // The title count uses pendingCount when present. Otherwise it uses the size of
                // the pending array; for example, three entries give "3".
                StandSubpageSection(
                    "\u5f85\u786e\u8ba4 \u00b7 " +
                        state.value.optInt("pendingCount", objects(state.value, "pending").size),
                ) {
                    // PendingWeights returns a content lambda that is invoked with the section's
                    // column scope.
                    PendingWeights(
                        state, busy, subpath, path, rewardBluetooth, stand, page, config, scope, api, user,
                        lastStandSnapshot, dirty, carePending, feedingHistory, pendingFeedingConfig,
                        pendingAutoWeight, submittingStop, serial, error, refresh, pendingAutoUpdate, rewardJob,
                        confirm,
                    )(this)
                }
                StandSubpageSection("\u6700\u8fd1\u8bb0\u5f55") {
                    RecentWeights(state)
                }
            }

            "servo-trim" -> {
                // The servo trim page gets the hardware id from the device entry. Its finish
                // callback goes back through the shared navigation stack.
                StandServoTrim(
                    api,
                    user,
                    id,
                    device.optString("hardwareId"),
                    DeviceProtocol.isBasicStand(state.value),
                ) { deviceDetailBack(navigation, onBack) }
            }

            "assistant" -> {
                StandAssistantSettings(api, user, id)
            }

            "voice" -> {
                StandVoiceSettings(api, user, id)
            }

            "companion" -> {
                StandCompanion(api, user, id)
            }

            "ble" -> {
                // The ble page treats the stand as basic when either the loaded state or the
                // device entry says so. When it finishes, it navigates to the overview page.
                StandWeighing(
                    api,
                    user,
                    id,
                    device.optString("hardwareId"),
                    deviceName.value,
                    DeviceProtocol.isBasicStand(state.value) || DeviceProtocol.isBasicStand(device),
                ) { deviceDetailNavigate(navigation, "overview") }
            }

            "feeding" -> {
                // All feeding editor state is remembered inside this branch, so the tab, plan
                // dialog fields and troubleshooting flags reset after leaving the feeding page.
                val feedingTab = remember { mutableStateOf("manual") }
                val feedingFlag = remember { mutableStateOf(false) }
                val planDialogOpen = remember { mutableStateOf(false) }
                val planEditIndex = remember { mutableStateOf<Int?>(null) }
                val planPieces = remember { mutableStateOf("1") }
                val planDualOutlet = remember { mutableStateOf(false) }
                val planEnabled = remember { mutableStateOf(true) }
                val planLabel = remember { mutableStateOf("") }
                val troubleshootRunning = remember { mutableStateOf(false) }
                val troubleshootExpanded = remember { mutableStateOf(false) }
                // The effect is keyed on the context. When the context is not a ComponentActivity
                // there is no lifecycle, so no observer is added or removed.
                DisposableEffect(context) {
                    val lifecycle = (context as? ComponentActivity)?.lifecycle
                    // Leaving the screen cancels a running check and any open confirmation.
                    val observer = LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_STOP) {
                            troubleshootRunning.value = false
                            confirm.value = null
                        }
                    }
                    lifecycle?.addObserver(observer)
                    onDispose { lifecycle?.removeObserver(observer) }
                }
                // The cloud feeding snapshot is read once. runCatching turns a thrown exception
                // into null, and the fields below then fall back to no request key, 1 cycle and
                // autoOutlet false.
                val cloudFeeding = remember { runCatching { rewardBluetooth.cloudFeeding() }.getOrNull() }
                val requestKey = remember { mutableStateOf(cloudFeeding?.optString("requestKey")) }
                val manualCycles = remember { mutableIntStateOf(cloudFeeding?.optInt("cycles", 1) ?: 1) }
                val autoOutlet = remember { mutableStateOf(cloudFeeding?.optBoolean("autoOutlet") ?: false) }
                val dualOutletReady = state.value.optBoolean("dualOutletReady")
                val manualPieces = remember { mutableStateOf("1") }
                val planTime = remember { mutableStateOf("08:00") }
                // Weekday bit mask; 127 selects every day.
                val planDays = remember { mutableIntStateOf(127) }

                // The header shows one of three online texts, because feedingOnline is null until
                // the status is known.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(deviceName.value, color = standMuted, fontSize = 12.sp)
                    Text(
                        when (feedingOnline.value) {
                            true -> "\u8bbe\u5907\u5728\u7ebf"
                            false -> "\u8bbe\u5907\u79bb\u7ebf"
                            null -> "\u72b6\u6001\u5f85\u786e\u8ba4"
                        },
                        color = standMuted,
                        fontSize = 12.sp,
                    )
                }
                StandVisualBanner(
                    "\u6309\u65f6\uff0c\u4e5f\u6309\u9700",
                    "\u4e00\u4efd\u65e5\u5e38\u7167\u62a4\uff0c\u6bcf\u6b21\u6e05\u695a\u8bb0\u5f55",
                    R.drawable.stand_ui_feeding,
                    Color(0xFFFFF0DA),
                )
                // The segment callback only switches the tab; the sections below are chosen from
                // feedingTab.
                StandSegments(
                    listOf(
                        "manual" to "\u624b\u52a8\u5582\u98df",
                        "plans" to "\u5b9a\u65f6\u8ba1\u5212",
                        "history" to "\u5582\u98df\u8bb0\u5f55",
                    ),
                    feedingTab.value,
                ) { feedingTab.value = it }
                // A missing report becomes an empty object, so the later opt calls return their
                // defaults instead of failing on null.
                val feedingReport = state.value.optJSONObject("report") ?: JSONObject()
                // An unconfirmed Bluetooth feeding shows its own section, whichever tab is
                // selected.
                if (rewardBluetooth.hasPendingFeeding()) {
                    StandSubpageSection("\u4e0a\u6b21\u84dd\u7259\u5582\u98df\u7ed3\u679c\u5c1a\u672a\u786e\u8ba4") {
                        DeviceDetailFeedingStartButton(
                            subpath, path, state, rewardBluetooth, stand, page, config, scope, api, user,
                            lastStandSnapshot, dirty, carePending, feedingHistory, requestKey, busy,
                            pendingFeedingConfig, pendingAutoWeight, submittingStop, serial, error, refresh,
                            pendingAutoUpdate, rewardJob,
                        )
                    }
                }
                // Progress uses the Bluetooth metadata counters; missing counters show as 0.
                if (rewardBluetooth.metadata.optBoolean("feedingActive")) {
                    Text(
                        "\u7ad9\u67b6\u6b63\u5728\u5582\u98df \u00b7 \u5df2\u5b8c\u6210 " +
                            rewardBluetooth.metadata.optInt("feedingCompleted") + " / " +
                            rewardBluetooth.metadata.optInt("feedingTarget"),
                        color = standMuted,
                        fontSize = 12.sp,
                    )
                }
                if (feedingReport.optBoolean("storageFailed")) {
                    Text(
                        "\u8bbe\u5907\u5b58\u50a8\u5f02\u5e38\uff0c\u5582\u98df\u5df2\u505c\u7528\u3002\u8bf7\u68c0\u67e5\u8bbe\u5907\u540e\u518d\u5c1d\u8bd5\u3002",
                        color = Color(0xFF984B32),
                    )
                }
                // ManualFeeding returns a content lambda that is invoked inside the section, where
                // its column receiver is available.
                if (feedingTab.value == "manual") {
                    StandSubpageSection("") {
                        ManualFeeding(
                            dualOutletReady, config, subpath, path, state, rewardBluetooth, stand, page, scope, api,
                            user, lastStandSnapshot, dirty, carePending, feedingHistory, feedingReport, manualPieces,
                            busy, requestKey, autoOutlet, manualCycles, error, pendingFeedingConfig,
                            pendingAutoWeight, submittingStop, serial, refresh, pendingAutoUpdate, rewardJob, confirm,
                        ).run { invoke() }
                    }
                }
                if (feedingTab.value == "manual") {
                    StandFold("\u51fa\u6599\u5f02\u5e38\u6392\u67e5") {
                        FeedingTroubleshooting(
                            navigation, subpath, path, state, rewardBluetooth, stand, page, config, scope, api, user,
                            lastStandSnapshot, dirty, carePending, feedingHistory, feedingReport,
                            troubleshootExpanded, troubleshootRunning, requestKey, manualCycles, autoOutlet,
                            manualPieces, error, pendingFeedingConfig, busy, pendingAutoWeight, submittingStop,
                            serial, refresh, pendingAutoUpdate, rewardJob, confirm,
                        )
                    }
                }
                // The plan count is shown against a limit of 8, the same limit the add button
                // checks.
                if (feedingTab.value == "plans") {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text("\u5b9a\u65f6\u8ba1\u5212", fontWeight = FontWeight.SemiBold)
                        Text(
                            objects(config.value, "plans").size.toString() + " / 8",
                            color = standMuted,
                        )
                    }
                    // The plan status checks a save in flight first, then a report revision equal
                    // to the state revision, and then falls back to waiting. The defaults -1 and
                    // -2 keep a missing revision on both sides from counting as synced. With equal
                    // revisions, a storage failure in the report still selects the failure text.
                    val planStatus = if (pendingFeedingConfig.value != null) {
                        "\u6b63\u5728\u4fdd\u5b58\u2026"
                    } else if (feedingReport.optInt("revision", -1) == state.value.optInt("revision", -2)) {
                        if (feedingReport.optBoolean("storageFailed")) {
                            "\u8bbe\u5907\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"
                        } else {
                            "\u8ba1\u5212\u5df2\u540c\u6b65\u5230\u8bbe\u5907"
                        }
                    } else {
                        "\u7b49\u5f85\u8bbe\u5907\u8054\u7f51\u540c\u6b65\u8ba1\u5212"
                    }
                    Text(
                        "\u5317\u4eac\u65f6\u95f4 \u00b7 " + planStatus,
                        color = standMuted,
                        fontSize = 12.sp,
                    )
                    // The empty-state hint appears only when the config has no plans.
                    if (objects(config.value, "plans").isEmpty()) {
                        StandRecordEmpty("\u7ed9\u6bcf\u4e00\u5929\u5b89\u6392\u597d\u5582\u98df\u65f6\u95f4")
                        Text(
                            "\u540c\u6b65\u540e\uff0c\u8bbe\u5907\u65ad\u7f51\u4e5f\u80fd\u6309\u8ba1\u5212\u5582\u98df",
                            color = standMuted,
                            fontSize = 12.sp,
                        )
                    }
                    // Every plan card shares the same dialog fields, so editing one card loads its
                    // values into the single plan dialog.
                    for (plan in objects(config.value, "plans")) {
                        StandSubpageSection("") {
                            FeedingPlanCard(
                                plan, config, subpath, path, state, rewardBluetooth, stand, page, scope, api, user,
                                lastStandSnapshot, dirty, carePending, feedingHistory, error, pendingFeedingConfig,
                                busy, pendingAutoWeight, submittingStop, serial, refresh, pendingAutoUpdate,
                                rewardJob, planEditIndex, planTime, planDays, planPieces, planDualOutlet,
                                planEnabled, planLabel, planDialogOpen, confirm,
                            ).run { invoke() }
                        }
                    }
                    // Add resets the dialog to a new plan. A null index marks it as new; the
                    // defaults are 08:00, every day (mask 127), 1 piece, and dual outlet only if
                    // the stand reports it ready. The button is disabled while busy, once 8 plans
                    // exist, or when minPieces is missing or 0.
                    StandSecondaryButton(
                        onClick = {
                            planEditIndex.value = null
                            planTime.value = "08:00"
                            planDays.intValue = 127
                            planPieces.value = "1"
                            planDualOutlet.value = dualOutletReady
                            planEnabled.value = true
                            planLabel.value = ""
                            planDialogOpen.value = true
                        },
                        enabled = !busy.value &&
                            objects(config.value, "plans").size < 8 &&
                            config.value.optInt("minPieces") > 0,
                    ) {
                        Text("添加计划")
                    }
                    Text(
                        "\u8ba1\u5212\u540c\u6b65\u540e\uff0c\u65ad\u7f51\u4ecd\u53ef\u6267\u884c\uff1b\u65ad\u7535\u9519\u8fc7\u7684\u65f6\u95f4\u4e0d\u8865\u5582\u3002\u91cd\u542f\u540e\u9700\u5148\u6821\u51c6\u7f51\u7edc\u65f6\u95f4\u3002\u6b63\u5728\u8c03\u8bd5\u6216\u8bbe\u5907\u5f02\u5e38\u65f6\uff0c\u8ba1\u5212\u53ef\u80fd\u8df3\u8fc7\u3002",
                        color = standMuted,
                        fontSize = 12.sp,
                        lineHeight = 20.sp,
                    )
                }
                // The outer column scope is captured into a local because the dialog's slot
                // lambdas do not carry that receiver. The confirm section needs it.
                if (planDialogOpen.value) {
                    val columnScope = this
                    StandDialog(
                        {
                            // Dismissing the dialog is ignored while a request is running, so a
                            // save can't be left without its dialog.
                            if (!busy.value) {
                                planDialogOpen.value = false
                            }
                        },
                        { Text("喂食计划") },
                        {
                            FeedingPlanEditor(
                                context, planEnabled, busy, planTime, planDays, planPieces, planDualOutlet, config,
                                planLabel,
                            )
                        },
                        {
                            StandConfirmSection(
                                columnScope, config, subpath, path, state, rewardBluetooth, stand, page, scope, api,
                                user, lastStandSnapshot, dirty, carePending, feedingHistory, planEditIndex, planTime,
                                planDays, planPieces, planEnabled, planDualOutlet, planDialogOpen, error,
                                pendingFeedingConfig, busy, pendingAutoWeight, submittingStop, serial, refresh,
                                pendingAutoUpdate, rewardJob, planLabel,
                            )()
                        },
                        { StandEditorCloseButton(planDialogOpen, busy)() },
                        busy = busy.value,
                    )
                }
                // The history tab shows the loaded records section.
                if (feedingTab.value == "history") {
                    StandSubpageSection("\u5582\u98df\u8bb0\u5f55") {
                        StandFeedingHistorySection(state, feedingHistory).run { invoke() }
                    }
                }
                // A load error shows above the load-more button, and the button appears only while
                // the history reports hasMore.
                if (feedingTab.value == "history") {
                    historyError.value?.let {
                        Text(it, color = Color(0xFF984B32))
                    }
                    if (feedingHistory.value.optBoolean("hasMore")) {
                        StandSecondaryButton(
                            onClick = {
                                if (!historyBusy.value) {
                                    // The cursor is read before the history object is replaced.
                                    // The history is then copied through its JSON text with
                                    // expanded set, so a new object is assigned to the state.
                                    val before = feedingHistory.value.optLong("nextBefore")
                                    feedingHistory.value = JSONObject(feedingHistory.value.toString()).put("expanded", true)
                                    // The busy flag is set and the old error cleared before the
                                    // coroutine starts. Together with the historyBusy check above,
                                    // this keeps two loads from running at once.
                                    historyBusy.value = true
                                    historyError.value = null
                                    scope.launch {
                                        loadDeviceHistory(
                                            api, subpath, before, user, historyContext, path, currentHistoryContext,
                                            feedingHistory, state, historyError, historyBusy,
                                        )
                                    }
                                }
                            },
                            enabled = !historyBusy.value,
                        ) {
                            DeviceDetailLoadMoreText(historyBusy)
                        }
                    }
                }
                // Offer a stop while a feeding runs, is unconfirmed, or a stop is still pending on the device.
                if (rewardBluetooth.hasPendingFeeding() ||
                    rewardBluetooth.metadata.optBoolean("feedingActive") ||
                    feedingReport.optBoolean("active") ||
                    !state.value.isNull("command") ||
                    feedingReport.optInt("stopRevision") < state.value.optInt("stopRevision")
                ) {
                    // The stop section also appears when the device has not caught up with a
                    // requested stop. Example: state stopRevision 3 and report stopRevision 2
                    // shows it; a missing report value counts as 0.
                    StandSubpageSection("\u505c\u6b62\u672c\u6b21\u5582\u98df") {
                        DeviceDetailStopSection(
                            feedingReport, subpath, path, state, rewardBluetooth, stand, page, config, scope, api,
                            user, lastStandSnapshot, dirty, carePending, feedingHistory, error, pendingFeedingConfig,
                            requestKey, busy, pendingAutoWeight, submittingStop, serial, refresh, pendingAutoUpdate,
                            rewardJob,
                        )
                    }
                }
            }

            "authorization", "reminders", "training" -> {
                // The authorization, reminders and training pages share one settings component. It
                // supplies its own target, method and body for each save.
                CompanionSettings(
                    api,
                    user,
                    id,
                    page,
                    state.value,
                    busy.value,
                ) { target: String, method: String, body: JSONObject, saved: () -> Unit ->
                    deviceDetailAction(
                        subpath, path, rewardBluetooth, stand, page, scope, busy, state, pendingFeedingConfig,
                        config, pendingAutoWeight, submittingStop, serial, error, api, user, refresh,
                        lastStandSnapshot, dirty, carePending, feedingHistory, pendingAutoUpdate, rewardJob, target,
                        method, body,
                    ) {
                        // The component's saved callback runs first. The response is applied to
                        // the shared state only when it carries a config or an _array field.
                        saved()
                        if (it.has("config") || it.has("_array")) {
                            applyDeviceDetail(
                                stand, subpath, path, page, user, api, state, lastStandSnapshot, dirty, carePending,
                                error, feedingHistory, pendingFeedingConfig, config, it,
                            )
                        }
                    }
                }
            }

            else -> {}
        }
    }
    Spacer(Modifier.height(24.dp))
}

// Writes the plan list into a copy of the config and sends it with the current state revision.
internal fun savePlans(
    subpath: String,
    config: MutableState<JSONObject>,
    state: MutableState<JSONObject>,
    dirty: MutableState<Boolean>,
    stand: Boolean,
    path: String,
    page: String,
    user: AppUser,
    api: RenriDorApiClient,
    lastStandSnapshot: MutableState<JSONObject?>,
    carePending: MutableState<JSONObject?>,
    error: MutableState<String?>,
    feedingHistory: MutableState<JSONObject>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    rewardBluetooth: AndroidDeviceBluetooth,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    pendingAutoWeight: MutableState<Boolean?>,
    submittingStop: MutableState<Boolean>,
    serial: MutableIntState,
    refresh: MutableIntState,
    pendingAutoUpdate: MutableState<Boolean?>,
    rewardJob: MutableState<Job?>,
    plans: List<JSONObject>,
    onSaved: () -> Unit = {},
) {
    // The config is copied through its JSON text, so config.value is not changed before the server
    // accepts the plans.
    val nextConfig = JSONObject(config.value.toString()).put("plans", JSONArray(plans))
    // The request sends the current state revision; a state without one sends 0.
    val body = JSONObject()
        .put("revision", state.value.optInt("revision"))
        .put("config", nextConfig)
    // Plans are sent with PUT to the subpath, while the care resave on the overview targets the
    // device path.
    deviceDetailAction(
        subpath, path, rewardBluetooth, stand, page, scope, busy, state, pendingFeedingConfig, config,
        pendingAutoWeight, submittingStop, serial, error, api, user, refresh, lastStandSnapshot, dirty, carePending,
        feedingHistory, pendingAutoUpdate, rewardJob, subpath, "PUT", body,
    ) {
        // On success the dirty flag is cleared before the response is applied. onSaved runs last,
        // so the caller sees the updated state.
        dirty.value = false
        applyDeviceDetail(
            stand, subpath, path, page, user, api, state, lastStandSnapshot, dirty, carePending, error,
            feedingHistory, pendingFeedingConfig, config, it,
        )
        onSaved()
    }
}

/**
 * Switches automatic firmware updates on or off for the device and applies the server response to
 * the shared state.
 */
internal fun saveAutoUpdate(
    path: String,
    pendingAutoUpdate: MutableState<Boolean?>,
    stand: Boolean,
    subpath: String,
    page: String,
    user: AppUser,
    api: RenriDorApiClient,
    state: MutableState<JSONObject>,
    lastStandSnapshot: MutableState<JSONObject?>,
    dirty: MutableState<Boolean>,
    carePending: MutableState<JSONObject?>,
    error: MutableState<String?>,
    feedingHistory: MutableState<JSONObject>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    config: MutableState<JSONObject>,
    rewardBluetooth: AndroidDeviceBluetooth,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    pendingAutoWeight: MutableState<Boolean?>,
    submittingStop: MutableState<Boolean>,
    serial: MutableIntState,
    refresh: MutableIntState,
    rewardJob: MutableState<Job?>,
    enabled: Boolean,
) {
    // The requested value is stored before the request is sent, so the UI can show it while the
    // request is in flight. It is not reset here after success.
    pendingAutoUpdate.value = enabled
    // The switch is sent with PUT to an auto-update path under the device path, with a body that
    // holds only the enabled flag.
    val target = "$path/auto-update"
    val body = JSONObject().put("enabled", enabled)
    deviceDetailAction(
        subpath, path, rewardBluetooth, stand, page, scope, busy, state, pendingFeedingConfig, config,
        pendingAutoWeight, submittingStop, serial, error, api, user, refresh, lastStandSnapshot, dirty, carePending,
        feedingHistory, pendingAutoUpdate, rewardJob, target, "PUT", body,
    ) {
        // The response is applied only in the success callback; a failed request leaves the state
        // as it was.
        applyDeviceDetail(
            stand, subpath, path, page, user, api, state, lastStandSnapshot, dirty, carePending, error,
            feedingHistory, pendingFeedingConfig, config, it,
        )
    }
}
