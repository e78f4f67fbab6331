/*
 * Draws the reward and preset part of a device detail page from the shared page state. On stands
 * that are not basic stands, it shows an auto-reward row whose title and subtitle depend on
 * `offlineAutoStart`, plus an explanatory note when that flag is set. It then draws one preset
 * segment row per `simpleSettings` entry. Picking a preset edits a copy of `config`, marks it
 * dirty and saves it through `saveCare`.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject
import kotlin.math.abs

@Composable
internal fun DeviceDetailPageContent.DeviceDetailRewardAndPresetsSection(columnScope: ColumnScope) {
    if (!DeviceProtocol.isBasicStand(state)) {
        if (report.optBoolean("offlineAutoStart")) {
            Text(
                "开机自动进入奖励模式，无需绑定或联网。暂停仅对本次开机生效，重新开机后自动恢复；检测灵敏度和奖励间隔会保留。",
                color = standMuted,
                fontSize = 12.sp,
                lineHeight = 19.sp
            )
        }
        StandSettingRow(
            title = if (report.optBoolean("offlineAutoStart")) "自动奖励（本次开机）" else "自动出料（保存后开机恢复）",
            subtitle = if (report.optBoolean("offlineAutoStart")) "暂停仅对本次开机生效，重新开机后自动恢复" else "按需开启或暂停自动奖励",
            control = standSettingContent(
                user = user, id = id, rewardIntentState = rewardIntentState, scope = scope, stateState = stateState,
                api = api, path = path, rewardBluetooth = rewardBluetooth, configState = configState, stand = stand,
                subpath = subpath, lastStandSnapshotState = lastStandSnapshotState, dirtyState = dirtyState,
                carePendingState = carePendingState, page = page, feedingHistoryState = feedingHistoryState,
                rewardErrorState = rewardErrorState, busyState = busyState, rewardBusyState = rewardBusyState,
                errorState = errorState, pendingFeedingConfigState = pendingFeedingConfigState, rewardJobState = rewardJobState
            )
        )
    }
    // Server-provided preset groups replace the local ones with the same id.
    val presetGroups = state.optJSONObject("settingsPresets")?.let { source ->
        if (source.optInt("version") == 1 && source.optJSONArray("groups") != null) source.objects("groups") else null
    }
    // Only a version-1 `settingsPresets` object that has a `groups` array is used; otherwise the
    // local rows stand as they are.
    val settings = specification.objects("simpleSettings").map { local ->
        presetGroups?.firstOrNull { it.optString("id") == local.optString("id") } ?: local
    }.let { rows -> if (DeviceProtocol.isBasicStand(state)) emptyList() else rows }
    settings.forEach { setting ->
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), color = Color(0xFFE8EEEB))
        val current = config
        // Presets stay usable during a care save but not during other busy work, and stay locked
        // until the state has a `revision` and is not cached.
        val enabled = (!busy || careSaving) && !rewardBusy && state.has("revision") && !state.optBoolean("_cached")
        val onPreset = remember(
            configState, presetEditVersionState, dirtyState, page, stateState, user, id, careSavingState, scope,
            api, path, subpath, carePendingState, stand, lastStandSnapshotState, feedingHistoryState, rewardBluetooth
        ) {
            { preset: JSONObject ->
                val target = JSONObject(config.toString())
                // `getJSONObject` throws if a preset has no `values` object.
                val presetValues = preset.getJSONObject("values")
                // A missing current value (NaN) counts as a change.
                val changed = presetValues.keys().asSequence().any {
                    val old = config.optDouble(it, Double.NaN)
                    // Values within 1e-7 count as equal, so replacing 0.5 with 0.50000001 changes
                    // nothing and saves nothing.
                    !(abs(old - presetValues.getDouble(it)) < 0.0000001)
                }
                if (changed) {
                    // All preset keys are copied, not only the ones that differ.
                    presetValues.keys().forEach { key -> target.put(key, presetValues[key]) }
                    presetEditVersion++
                    config = target
                    dirty = true
                    saveCare(target)
                }
            }
        }
        StandPresetSegments(setting, current, enabled, onPreset)
    }
}
