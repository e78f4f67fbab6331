/*
 * Binds the device's reward switch to shared Compose states and sends each toggle to
 * deviceDetailChangeReward. That call also receives the busy flags, error states, pending config
 * and reward job it may update. The shown position comes from a pending rewardIntent when one
 * exists; otherwise ScalePageRewards derives it from the device state under a key made of the user
 * id and the device id.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

// Reward switch of the device; shows a dash when the config has no boolean "enabled" flag.
// The switch is disabled while detail or reward work runs, while edits are unsaved, while the
// state is cached, or while a reward restore is pending.
internal class StandSwitchContent(
    private val user: AppUser,
    private val id: Int,
    private val rewardIntent: MutableState<Boolean?>,
    private val scope: CoroutineScope,
    private val state: MutableState<JSONObject>,
    private val api: RenriDorApiClient,
    private val path: String,
    private val rewardBluetooth: AndroidDeviceBluetooth,
    private val config: MutableState<JSONObject>,
    private val stand: Boolean,
    private val subpath: String,
    private val lastStandSnapshot: MutableState<JSONObject?>,
    private val dirty: MutableState<Boolean>,
    private val carePending: MutableState<JSONObject?>,
    private val page: String,
    private val feedingHistory: MutableState<JSONObject>,
    private val rewardError: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val rewardBusy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val pendingFeedingConfig: MutableState<JSONObject?>,
    private val rewardJob: MutableState<Job?>,
) {
    @Composable
    fun invoke() {
        // opt returns the raw value, so a missing key, a JSON null or the string "true" all fail
        // this check and show the dash.
        if (config.value.opt("enabled") !is Boolean) {
            Text("—", color = standMuted); return
        }
        // A non-null rewardIntent always wins for checked: an intent of false shows the switch off
        // even when the stored state reports rewards as enabled. For the enabled test, a missing
        // "_cached" key counts as not cached. Because every flag is read from state on each
        // recomposition, the switch becomes usable again as soon as all of them clear.
        StandSwitch(
            checked = rewardIntent.value ?: ScalePageRewards.effectiveEnabled(
                "${user.id}:$id", state.value
            ),
            onCheckedChange = remember(
                user, id, rewardIntent, scope, state, api, path, rewardBluetooth, config,
                stand, subpath, lastStandSnapshot, dirty, carePending, page, feedingHistory,
                rewardError,
            ) {
                { enabled: Boolean ->
                    deviceDetailChangeReward(
                        user, id, scope, busy, rewardBusy, rewardIntent, error, state, api,
                        path, rewardBluetooth, config, stand, subpath, page, lastStandSnapshot,
                        dirty, carePending, feedingHistory, pendingFeedingConfig, rewardError,
                        rewardJob, enabled,
                    )
                }
            },
            enabled = !busy.value && !rewardBusy.value && !dirty.value &&
                !state.value.optBoolean("_cached") &&
                ScalePageRewards.pendingRestore("${user.id}:$id") == null,
        )
    }
}
