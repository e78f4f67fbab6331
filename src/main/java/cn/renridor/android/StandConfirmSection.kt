/*
 * Renders the save button of the feeding-plan editor and, on click, builds a plan from the
 * editor's state holders and hands the full updated plan list to savePlans. The fields carry
 * shared Compose state: editingPlanId, time, days, planCycles, planEnabled and planAutoOutlet are
 * read only at click time, while busy disables the button during a save. Any exception thrown
 * while building the plan lands in planError instead of escaping the click handler.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

class StandConfirmSection(
    private val scope: ColumnScope,
    private val config: MutableState<JSONObject>,
    private val subpath: String,
    private val path: String,
    private val stateJson: MutableState<JSONObject>,
    private val rewardBluetooth: AndroidDeviceBluetooth,
    private val stand: Boolean,
    private val page: String,
    private val coroutineScope: CoroutineScope,
    private val api: RenriDorApiClient,
    private val user: AppUser,
    private val lastStandSnapshot: MutableState<JSONObject?>,
    private val dirty: MutableState<Boolean>,
    private val carePending: MutableState<JSONObject?>,
    private val feedingHistory: MutableState<JSONObject>,
    private val editingPlanId: MutableState<Int?>,
    private val time: MutableState<String>,
    private val days: MutableIntState,
    private val planCycles: MutableState<String>,
    private val planEnabled: MutableState<Boolean>,
    private val planAutoOutlet: MutableState<Boolean>,
    private val planEditor: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val pendingFeedingConfig: MutableState<JSONObject?>,
    private val busy: MutableState<Boolean>,
    private val pendingAutoWeight: MutableState<Boolean?>,
    private val submittingStop: MutableState<Boolean>,
    private val serial: MutableIntState,
    private val refresh: MutableIntState,
    private val pendingAutoUpdate: MutableState<Boolean?>,
    private val rewardJob: MutableState<Job?>,
    private val planError: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // The click lambda is remembered across recompositions, keyed on the listed fields; editor
        // values stay current because they are read through .value inside it.
        StandConfirmButton(
            onClick = remember(scope, config, subpath, path, stateJson, rewardBluetooth, stand, page, coroutineScope, api, user, lastStandSnapshot, dirty, carePending, feedingHistory) {
                {
                    try {
                        val plans = objects(config.value, "plans")
                        // New plans take the first free slot id in 1..8
                        val id = editingPlanId.value ?: (1..8).first { candidate -> plans.none { it.optInt("id") == candidate } }
                        // A blank or non-numeric cycles field makes toInt throw
                        // NumberFormatException, which also ends in planError.
                        val plan = DeviceProtocol.plan(id, time.value, days.value, planCycles.value.toInt(), planEnabled.value).put("autoOutlet", planAutoOutlet.value)
                        // Dropping any plan with the same id before appending makes an edit
                        // replace that plan rather than duplicate it, and the edited plan moves to
                        // the end of the list. savePlans is handed the trailing lambda that closes
                        // the editor.
                        savePlans(subpath, config, stateJson, dirty, stand, path, page, user, api, lastStandSnapshot, carePending, error, feedingHistory, pendingFeedingConfig, rewardBluetooth, coroutineScope, busy, pendingAutoWeight, submittingStop, serial, refresh, pendingAutoUpdate, rewardJob, plans.filter { it.optInt("id") != id } + plan) { planEditor.value = false }
                    } catch (e: Throwable) {
                        planError.value = e.message ?: ""
                    }
                }
            }, enabled = !busy.value, content = { Text("保存") })
    }
}
