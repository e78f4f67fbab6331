/*
 * Renders a secondary button that asks for one feeding cycle for the device at path by handing all
 * of the screen's shared state holders to deviceDetailAction. The button is disabled while busy is
 * true. A successful request clears feedingKey, which makes DeviceDetailFeedingButtonLabel fall
 * back to its start text.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Apart from feedingKey, every parameter is forwarded to deviceDetailAction. The call below passes
 * them by position in that function's order, which differs from the order declared here.
 */
@Composable
internal fun ColumnScope.DeviceDetailFeedingStartButton(
    subpath: String,
    path: String,
    state: MutableState<JSONObject>,
    rewardBluetooth: AndroidDeviceBluetooth,
    stand: Boolean,
    page: String,
    config: MutableState<JSONObject>,
    scope: CoroutineScope,
    api: RenriDorApiClient,
    user: AppUser,
    lastStandSnapshot: MutableState<JSONObject?>,
    dirty: MutableState<Boolean>,
    carePending: MutableState<JSONObject?>,
    feedingHistory: MutableState<JSONObject>,
    feedingKey: MutableState<String?>,
    busy: MutableState<Boolean>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    pendingAutoWeight: MutableState<Boolean?>,
    submittingStop: MutableState<Boolean>,
    serial: MutableIntState,
    error: MutableState<String?>,
    refresh: MutableIntState,
    pendingAutoUpdate: MutableState<Boolean?>,
    rewardJob: MutableState<Job?>
) {
    // The request goes to path plus /feeding/start, with a body of one cycle and localQueryOnly
    // set to true; feedingKey is reset only through onSuccess.
    StandSecondaryButton(
        onClick = {
            deviceDetailAction(
                subpath,
                path,
                rewardBluetooth,
                stand,
                page,
                scope,
                busy,
                state,
                pendingFeedingConfig,
                config,
                pendingAutoWeight,
                submittingStop,
                serial,
                error,
                api,
                user,
                refresh,
                lastStandSnapshot,
                dirty,
                carePending,
                feedingHistory,
                pendingAutoUpdate,
                rewardJob,
                "$path/feeding/start",
                body = JSONObject().put("cycles", 1).put("localQueryOnly", true),
                onSuccess = { feedingKey.value = null }
            )
        },
        enabled = !busy.value
    ) {
        Text("开始喂食")
    }
}
