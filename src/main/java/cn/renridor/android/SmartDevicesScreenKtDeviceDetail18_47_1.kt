/*
 * Draws the switch that shows and toggles the device's automatic-update flag. A toggle calls
 * saveAutoUpdate with every shared holder and service plus the new boolean. The change handler is
 * remembered in the composition and rebuilt only when one of a listed subset of inputs changes.
 * The switch is disabled while busy is true or the device state carries a true _cached flag.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Holds the same holders and services as the enclosing row, by reference, so saveAutoUpdate can
 * read and write the screen's shared state.
 */
internal class SmartDevicesScreenKtDeviceDetail18_47_1(
    private val subpath: String,
    private val path: String,
    private val state: MutableState<JSONObject>,
    private val rewardBluetooth: AndroidDeviceBluetooth,
    private val stand: Boolean,
    private val page: String,
    private val config: MutableState<JSONObject?>,
    private val scope: CoroutineScope,
    private val api: RenriDorApiClient,
    private val user: AppUser,
    private val lastStandSnapshot: MutableState<JSONObject?>,
    private val dirty: MutableState<Boolean>,
    private val carePending: MutableState<JSONObject>,
    private val feedingHistory: MutableState<JSONObject>,
    private val pendingAutoUpdate: MutableState<Boolean?>,
    private val error: MutableState<String?>,
    private val pendingFeedingConfig: MutableState<JSONObject?>,
    private val busy: MutableState<Boolean>,
    private val pendingAutoWeight: MutableState<Boolean?>,
    private val submittingStop: MutableState<Boolean>,
    private val serial: MutableIntState,
    private val refresh: MutableIntState,
    private val rewardJob: MutableState<Job?>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // A masked value of 2 together with a skipping composer means nothing relevant changed, so
        // the group is skipped and the old switch is kept.
        if ((changed and 0x3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(-449948656, changed, -1, "cn.renridor.android.DeviceDetail.<anonymous>.<anonymous>.<anonymous> (SmartDevicesScreen.kt:2559)")
            // A pending value takes precedence over the device state
            val checked = pendingAutoUpdate.value ?: state.value.optBoolean("autoUpdate")
            // The replace group gives the remembered handler a fixed slot position for each
            // recomposition.
            composer.startReplaceGroup(1369982554)
            // Only fourteen captured values are compared. Nine others are left out:
            // pendingAutoUpdate, error, pendingFeedingConfig, busy, pendingAutoWeight,
            // submittingStop, serial, refresh and rewardJob. A change in any of those nine does
            // not rebuild the handler. The holders themselves are passed on, so their current
            // values are available when the switch toggles. Non-short-circuit "or" makes every
            // changed call run, which keeps slot use the same on every composition.
            val invalid = composer.changed(subpath) or composer.changed(path) or composer.changed(state) or
                composer.changedInstance(rewardBluetooth) or composer.changed(stand) or composer.changed(page) or
                composer.changed(config) or composer.changedInstance(scope) or composer.changedInstance(api) or
                composer.changed(user) or composer.changed(lastStandSnapshot) or composer.changed(dirty) or
                composer.changed(carePending) or composer.changed(feedingHistory)
            // The remembered value is untyped, so it is checked against Composer.Empty and cast
            // before use.
            var onCheckedChange = composer.rememberedValue()
            // Composer.Empty means nothing has been stored yet, which happens on the first
            // composition of this slot.
            if (invalid || onCheckedChange === Composer.Empty) {
                // The switch's new position arrives as enabled and goes last to saveAutoUpdate,
                // after all the holders.
                onCheckedChange = { enabled: Boolean ->
                    saveAutoUpdate(path, pendingAutoUpdate, stand, subpath, page, user, api, state, lastStandSnapshot, dirty, carePending, error, feedingHistory, pendingFeedingConfig, config, rewardBluetooth, scope, busy, pendingAutoWeight, submittingStop, serial, refresh, rewardJob, enabled)
                }
                // Storing the handler lets later recompositions reuse the same instance until a
                // compared input changes.
                composer.updateRememberedValue(onCheckedChange)
            }
            @Suppress("UNCHECKED_CAST")
            val onCheckedChangeFunction = onCheckedChange as (Boolean) -> Unit
            composer.endReplaceGroup()
            // For example, with busy false and no _cached key, optBoolean returns false and the
            // switch is enabled. With busy true, it is disabled no matter what the cache flag
            // says.
            StandSwitch(
                checked,
                onCheckedChangeFunction,
                null,
                !busy.value && !state.value.optBoolean("_cached"),
                composer,
                0,
                4
            )
            // Ends the trace section only when tracing is active, matching the start above.
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
