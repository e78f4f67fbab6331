/*
 * Renders one scheduled feeding plan, a JSON object, as a card showing its time, weekdays, portion
 * range and an enabled badge with a switch, followed by edit and delete actions. The switch and
 * the confirmed delete both rebuild the "plans" array from the current config and pass it to
 * savePlans, along with the shared state holders. Edit saves nothing: it copies the plan's fields
 * into the editor's state and opens the editor. All three controls are disabled while busy is
 * true.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Keeps no state of its own. Every field is either the plan being shown or a holder owned by the
 * caller, so writes made here change the screen's shared state directly.
 */
internal class FeedingPlanCard(
    private val plan: JSONObject,
    private val config: MutableState<JSONObject>,
    private val subpath: String,
    private val path: String,
    private val state: MutableState<JSONObject>,
    private val rewardBluetooth: AndroidDeviceBluetooth,
    private val stand: Boolean,
    private val page: String,
    private val scope: CoroutineScope,
    private val api: RenriDorApiClient,
    private val user: AppUser,
    private val lastStandSnapshot: MutableState<JSONObject?>,
    private val dirty: MutableState<Boolean>,
    private val carePending: MutableState<JSONObject?>,
    private val feedingHistory: MutableState<JSONObject>,
    private val error: MutableState<String?>,
    private val pendingFeedingConfig: MutableState<JSONObject?>,
    private val busy: MutableState<Boolean>,
    private val pendingAutoWeight: MutableState<Boolean?>,
    private val submittingStop: MutableState<Boolean>,
    private val serial: MutableIntState,
    private val refresh: MutableIntState,
    private val pendingAutoUpdate: MutableState<Boolean?>,
    private val rewardJob: MutableState<Job?>,
    private val editingPlanId: MutableState<Int?>,
    private val time: MutableState<String>,
    private val days: MutableIntState,
    private val planCycles: MutableState<String>,
    private val planAutoOutlet: MutableState<Boolean>,
    private val planEnabled: MutableState<Boolean>,
    private val planError: MutableState<String>,
    private val planEditor: MutableState<Boolean>,
    private val confirm: MutableState<StandConfirmation?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Minutes since midnight, split into hours and minutes by division and remainder: 450
        // shows as 07:30. If the key is missing, optInt gives 0 and the card shows 00:00.
        val minute = plan.optInt("minute")
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text(
                    "%02d:%02d".format(minute / 60, minute % 60),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // "days" is a weekday bitmask (bit 0 = Monday); 127 means every day
                Text(
                    if (plan.optInt("days") == 127) "每天" else (0..6).filter { plan.optInt("days") and (1 shl it) != 0 }
                        .joinToString("、") { "周" + arrayOf("一", "二", "三", "四", "五", "六", "日")[it] },
                    fontSize = 12.sp,
                    color = standMuted
                )
                // The range is the per-cycle minimum times cycles up to cycles times the per-cycle
                // maximum. With autoOutlet the per-cycle range is fixed at 1 to 2. Otherwise it
                // comes from config's minPieces and maxPieces, which default to 1 and 2. For
                // example, cycles 3 with minPieces 2 and maxPieces 4 gives 6 to 12.
                Text(
                    feedingPortionLabel(
                        (
                            if (plan.optBoolean("autoOutlet"))
                                1 else
                                config.value
                                    .optInt("minPieces", 1)
                            ) * plan.optInt("cycles"),
                        plan.optInt("cycles") *
                            (if (plan.optBoolean("autoOutlet")) 2 else config.value.optInt("maxPieces", 2))
                    ),
                    fontSize = 12.sp,
                    color = standMuted
                )
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                // Read from the plan as last loaded into config, not from any editor state, so the
                // badge and switch reflect saved data.
                val enabled = plan.optBoolean("enabled")
                Text(
                    if (enabled) "已启用" else "已暂停",
                    Modifier.background(
                        Color(if (enabled) 0xFFE5F4EA else 0xFFEDF0EE),
                        RoundedCornerShape(24.dp)
                    ).padding(horizontal = 8.dp, vertical = 3.dp),
                    color = Color(if (enabled) 0xFF176B50 else 0xFF52655A),
                    fontSize = 12.sp
                )
                // Toggling maps over all plans and replaces only those whose id matches this one.
                // The replacement is built by reparsing the plan's string, so the new enabled
                // value is set on a copy and config's current object is not changed before
                // savePlans runs.
                StandSwitch(
                    enabled,
                    { value ->
                        savePlans(
                            subpath, config, state, dirty, stand, path, page, user, api, lastStandSnapshot,
                            carePending, error, feedingHistory, pendingFeedingConfig, rewardBluetooth, scope, busy,
                            pendingAutoWeight, submittingStop, serial, refresh, pendingAutoUpdate, rewardJob,
                            config.value.objects("plans").map {
                                if (it.optInt("id") == plan.optInt("id")) JSONObject(it.toString()).put(
                                    "enabled",
                                    value
                                ) else it
                            }
                        )
                    },
                    enabled = !busy.value
                )
            }
        }
        // Separates the plan summary from its action buttons.
        HorizontalDivider(color = Color(0xFFEDF2EE))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            TextButton(
                {
                    // Uses getInt, so a plan without "id" throws a JSONException here instead of
                    // reading as 0 the way the optInt calls do.
                    editingPlanId.value = plan.getInt("id")
                    // Uses the same HH:mm formatting as the heading, so the editor opens showing
                    // the time as displayed.
                    time.value = "%02d:%02d".format(minute / 60, minute % 60)
                    days.intValue = plan.optInt("days")
                    planCycles.value = plan.optInt("cycles").toString()
                    planAutoOutlet.value = plan.optBoolean("autoOutlet")
                    planEnabled.value = plan.optBoolean("enabled")
                    // Cleared so that a validation message from an earlier edit does not reappear
                    // in the newly opened editor.
                    planError.value = ""
                    // Set last, after every editor field has been filled from this plan.
                    planEditor.value = true
                },
                enabled = !busy.value
            ) {
                Text("编辑", color = Ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
            TextButton(
                {
                    // Nothing is deleted here. The button only stores a confirmation, and the
                    // removal runs in its trailing lambda once the user confirms.
                    confirm.value = StandConfirmation(
                        "删除此计划？",
                        "删除",
                        "删除这条定时喂食计划？保存并同步后生效。",
                        destructive = true
                    ) {
                        // Filtering by id drops every plan whose id equals this one and keeps the
                        // rest in their existing order, and that list is what savePlans receives.
                        savePlans(
                            subpath, config, state, dirty, stand, path, page, user, api, lastStandSnapshot,
                            carePending, error, feedingHistory, pendingFeedingConfig, rewardBluetooth, scope, busy,
                            pendingAutoWeight, submittingStop, serial, refresh, pendingAutoUpdate, rewardJob,
                            config.value.objects("plans")
                                .filter { it.optInt("id") != plan.optInt("id") })
                    }
                },
                enabled = !busy.value
            ) {
                Text("删除", color = Ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
