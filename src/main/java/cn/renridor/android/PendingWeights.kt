/*
 * Shows each weighing held in the shared state JSON as a card where the user picks a bird from a
 * dropdown, then confirms or dismisses the entry. The class only carries the many shared state
 * holders so both buttons can hand them unchanged to deviceDetailAction, which sends the POST and
 * updates them. Confirming sets the confirm state to a StandConfirmation whose callback sends the
 * request. Dismissing posts at once. The bird selection and menu-open flag for each row are
 * remembered by that entry's pending id.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

// Pending stand weighings whose bird could not be identified; the user picks the bird, then confirms or dismisses.
internal class PendingWeights(
    private val state: MutableState<JSONObject>,
    private val busy: MutableState<Boolean>,
    private val subpath: String,
    private val path: String,
    private val rewardBluetooth: AndroidDeviceBluetooth,
    private val stand: Boolean,
    private val page: String,
    private val config: MutableState<JSONObject>,
    private val scope: CoroutineScope,
    private val api: RenriDorApiClient,
    private val user: AppUser,
    private val lastStandSnapshot: MutableState<JSONObject?>,
    private val dirty: MutableState<Boolean>,
    private val carePending: MutableState<JSONObject?>,
    private val feedingHistory: MutableState<JSONObject>,
    private val pendingFeedingConfig: MutableState<JSONObject?>,
    private val pendingAutoWeight: MutableState<Boolean?>,
    private val submittingStop: MutableState<Boolean>,
    private val serial: MutableIntState,
    private val error: MutableState<String?>,
    private val refresh: MutableIntState,
    private val pendingAutoUpdate: MutableState<Boolean?>,
    private val rewardJob: MutableState<Job?>,
    private val confirm: MutableState<StandConfirmation?>
) {
    @Composable
    operator fun invoke(column: ColumnScope) {
        // The empty message also needs the "enabled" key, so until the state holds that key no
        // placeholder appears, only an empty list.
        if (state.value.has("enabled") && state.value.objects("pending").isEmpty()) StandRecordEmpty("暂无待确认称重")
        state.value.objects("pending").forEachIndexed { index, pending ->
            val pendingId = remember(pending.optInt("id")) {
                androidx.compose.runtime.mutableStateOf<JSONObject?>(null)
            }
            val birdMenu = remember(pending.optInt("id")) {
                androidx.compose.runtime.mutableStateOf(false)
            }
            // Restarts only when this row's pending id or the serialized birds array changes, not
            // on every other update to the state.
            LaunchedEffect(pending.optInt("id"), state.value.optJSONArray("birds")?.toString()) { selectMatchingBird(pendingId, state) }
            // Draws a divider only between cards, never above the first one.
            if (index > 0) HorizontalDivider(color = Color(0xFFEDF2EE))
            Column(Modifier.fillMaxWidth().background(Color(0xFFF0EAFF), RoundedCornerShape(22.dp)).padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("${pending.optString("weight")} g", color = standText, fontSize = 28.sp, fontWeight = FontWeight.SemiBold)
                Text(displayDeviceTime(pending.optString("measuredAt")), color = standMuted, fontSize = 12.sp)
                Text("未能确定是哪只鹦鹉，请选择对应的鹦鹉后确认保存。", color = standMuted, fontSize = 12.sp)
                // The picker is disabled while a request is running or when no birds are loaded,
                // since there would be nothing to choose.
                Box { TextButton({ birdMenu.value = true }, enabled = !busy.value && state.value.objects("birds").isNotEmpty()) { birdButtonLabel(pendingId) }
                    DropdownMenu(birdMenu.value, { birdMenu.value = false }) { BirdMenuItems(state, pendingId, birdMenu) } }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Confirm is enabled only when no request is running and the selected bird's
                    // id still appears in the current birds array. A choice left over after the
                    // birds list changes therefore cannot be submitted.
                    StandPrimaryButton(
                        {
                            // With no bird chosen the click does nothing. Otherwise the request is
                            // wrapped in the StandConfirmation callback, so it runs only after the
                            // user accepts the dialog.
                            pendingId.value?.let {
                                confirm.value = StandConfirmation("确认称重归属", "确认保存", "将这次体重记录到「${it.optString("name")}」？同一天已有自动记录时不会重复保存。") {
                                    // Posts to subpath joined with the entry's id. For example,
                                    // pending id 7 with bird 3 selected posts
                                    // {"action":"confirm","parrotId":3} to "$subpath/7".
                                    deviceDetailAction(subpath, path, rewardBluetooth, stand, page, scope, busy, state, pendingFeedingConfig, config, pendingAutoWeight, submittingStop, serial, error, api, user, refresh, lastStandSnapshot, dirty, carePending, feedingHistory, pendingAutoUpdate, rewardJob, "$subpath/${pending.getInt("id")}", "POST", JSONObject().put("action", "confirm").put("parrotId", it.getInt("id")))
                                }
                            }
                        },
                        Modifier.weight(1f),
                        !busy.value && pendingId.value?.let { selected -> state.value.objects("birds").any { it.optInt("id") == selected.optInt("id") } } == true,
                        { Text("确认") }
                    )
                    StandSecondaryButton(
                        {
                            // Dismissing posts {"action":"dismiss"} to the same per-entry path
                            // right away, with no dialog and no bird needed. That is why its
                            // button depends only on the busy flag.
                            deviceDetailAction(subpath, path, rewardBluetooth, stand, page, scope, busy, state, pendingFeedingConfig, config, pendingAutoWeight, submittingStop, serial, error, api, user, refresh, lastStandSnapshot, dirty, carePending, feedingHistory, pendingAutoUpdate, rewardJob, "$subpath/${pending.getInt("id")}", "POST", JSONObject().put("action", "dismiss"))
                        },
                        Modifier.weight(1f),
                        !busy.value,
                        { Text("忽略") }
                    )
                }
            }
        }
    }
}
