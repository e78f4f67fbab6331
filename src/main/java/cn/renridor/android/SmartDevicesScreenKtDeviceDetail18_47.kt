/*
 * Renders a settings row about automatic updates inside a column, with the switch from
 * SmartDevicesScreenKtDeviceDetail18_47_1 as its trailing content. This class reads none of the
 * state holders or services it holds. It hands all of them unchanged to that switch. On each call
 * it either skips, keeping the earlier UI, or wraps the switch in a remembered composable lambda
 * and emits StandSettingRow, with optional trace events around the work.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * The constructor values are shared holders and services passed by reference, so writes the switch
 * makes through them are seen by everything else holding the same objects.
 */
internal class SmartDevicesScreenKtDeviceDetail18_47(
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
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        // When the change mask gives 0x10 under 0x11 and the composer allows skipping, nothing is
        // emitted again and the previous row stays on screen.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Tracing runs only while a trace is in progress, and every start here is paired with
            // the end call at the bottom of the method.
            if (isTraceInProgress()) traceEventStart(1080254528, changed, -1, "cn.renridor.android.DeviceDetail.<anonymous>.<anonymous> (SmartDevicesScreen.kt:2559)")
            // rememberComposableLambda keeps one wrapper per call site across recompositions and
            // updates it with the freshly built switch block, so StandSettingRow receives a stable
            // trailing argument.
            @Suppress("UNCHECKED_CAST")
            val trailing = rememberComposableLambda(
                -449948656, true,
                SmartDevicesScreenKtDeviceDetail18_47_1(subpath,
                    path, state, rewardBluetooth, stand, page, config, scope, api, user, lastStandSnapshot, dirty, carePending, feedingHistory, pendingAutoUpdate, error, pendingFeedingConfig, busy, pendingAutoWeight, submittingStop, serial, refresh, rewardJob),
                composer, 54
            ) as Function2<Composer, Int, Unit>
            // False and null go into the slots that the firmware-testing row fills with its
            // enabled flag and click handler, so this row has no click action of its own and the
            // switch is its only control.
            StandSettingRow(
                "自动更新",
                "设备空闲时自动更新；关闭后不再安排新升级。",
                null, false, null,
                trailing,
                composer,
                196662,
                28
            )
            // Closes the trace section opened above, again only when tracing is active.
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
