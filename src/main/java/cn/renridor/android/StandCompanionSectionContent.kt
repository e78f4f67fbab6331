/*
 * Draws a companion section with two tabs, training plans at index 0 and the material library at
 * index 1, from a JSON snapshot held in `value`. The caller owns every state holder and passes it
 * in. This class only lays out the screen and hands those same holders to helper functions that
 * edit, call the server or retry, so their changes recompose this content. Create and stop buttons
 * need a fresh snapshot and no request in progress.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Groups and items arrive as plain lists, not state, so new values only appear when the caller
 * builds a new instance.
 */
private class StandCompanionSectionContent(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val cacheKey: String,
    private val api: RenriDorApiClient,
    private val user: AppUser,
    private val id: Int,
    private val path: String,
    private val value: MutableState<JSONObject?>,
    private val fresh: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val editor: MutableState<String?>,
    private val tab: MutableIntState,
    private val notice: MutableState<String>,
    private val groups: List<JSONObject>,
    private val items: List<JSONObject>,
    private val selectedId: MutableState<String?>,
    private val plan: MutableState<JSONObject?>,
    private val deleting: MutableState<Pair<String, String>?>,
    private val name: MutableState<String?>,
    private val groupMembers: MutableState<List<String>>,
    private val text: MutableState<String?>,
    private val materialSource: MutableState<String?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Tab 0 gets the practice title and subtitle, and any other tab value gets the material
        // wording.
        StandVisualBanner(
            if (tab.intValue == 0) "说话练习" else "练习素材", if (tab.intValue == 0) "选择一组素材，安排每天的练习时间" else "录下你的声音，或把短句生成语音", R.drawable.stand_ui_assistant, Color(0xFFF0EAFF),
        )
        val json = value.value
        // With no snapshot, only the fallback text is shown, followed by the error, notice and
        // retry lines below.
        if (json != null) {
            StandSegments(listOf(0 to "训练计划", 1 to "素材库"), tab.intValue, onSelect = { tab.intValue = it })
            // optBoolean returns false when the key is missing, so a snapshot without "supported"
            // still shows the firmware notice.
            if (!json.optBoolean("supported")) Text("升级支持此功能的固件后可播放，素材可提前准备。")
            if (tab.intValue == 0) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text("我的计划", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    TextButton(onClick = { editPlan(groups, selectedId, plan, error, editor) }, enabled = fresh.value && !busy.value) { Text("新建计划") }
                }
                // getJSONObject throws if "training" is absent, while optJSONArray yields null for
                // missing plans.
                val plans = objects(json.getJSONObject("training").optJSONArray("plans"))
                plans.forEach { planJson ->
                    val config = planJson.getJSONObject("config")
                    CompanionListCard {
                        companionPlanCardContent(config, selectedId, plan, groups, error, editor, planJson, fresh, busy, cacheKey, api, user, id, scope, path, value, notice, json, deleting)
                    }
                }
                // Plans that exist are shown as cards; the empty hint appears only when there are
                // none.
                if (plans.isEmpty()) Text("还没有训练计划，点击“新建计划”开始。", style = MaterialTheme.typography.bodySmall)
                // Unlike plans, runs uses getJSONArray, so a missing "runs" array throws during
                // composition.
                val runs = objects(json.getJSONObject("training").getJSONArray("runs"))
                // A run counts as active only when its status is exactly "queued" or "running".
                // For example, statuses ["done", "queued"] show the stop button.
                if (runs.any { it.optString("status") in listOf("queued", "running") }) {
                    // Sends the payload {"action":"stop_training"} through the same act path that
                    // other card actions use.
                    StandSecondaryButton(onClick = { act(scope, busy, fresh, cacheKey, api, user, id, error, path, value, notice, editor, JSONObject().put("action", "stop_training")) }, enabled = fresh.value && !busy.value) { Text("停止当前练习") }
                }
                Text("练习遵守站架安静时段，离线时跳过。", style = MaterialTheme.typography.bodySmall)
            }
            // Any tab value other than 0 or 1 shows neither list.
            if (tab.intValue == 1) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text("素材组", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    TextButton(onClick = { editGroup(selectedId, name, groupMembers, error, editor) }, enabled = fresh.value && !busy.value) { Text("新建素材组") }
                }
                groups.forEach { group ->
                    CompanionListCard {
                        // Cards get the shared editor and deleting states, so opening a dialog
                        // from one card replaces any dialog from another.
                        companionGroupCardContent(group, deleting, selectedId, name, groupMembers, error, editor, fresh, busy, items)
                    }
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text("素材列表", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    TextButton(onClick = { editMaterial(selectedId, name, text, materialSource, error, editor) }, enabled = fresh.value && !busy.value) { Text("新建素材") }
                }
                Text("全部素材", style = MaterialTheme.typography.titleMedium)
                // Materials come from the constructor list, not from json, unlike plans and runs.
                items.forEach { item ->
                    CompanionListCard {
                        companionMaterialCardContent(item, selectedId, name, text, materialSource, error, editor, fresh, busy, cacheKey, api, user, id, scope, value, path, notice, deleting)
                    }
                }
            }
        } else Text("暂未获取学堂数据。")
        // The error text stays on screen until a helper clears `error`.
        if (error.value.isNotEmpty()) Text(error.value, color = MaterialTheme.colorScheme.error)
        if (notice.value.isNotEmpty()) Text(notice.value, style = MaterialTheme.typography.bodySmall)
        // Retry depends only on busy, not on fresh, and runs in the caller's coroutine scope.
        if (error.value.isNotEmpty()) TextButton(onClick = { scope.launch { standCompanionRetry(api, path, user, cacheKey, busy, id, value, fresh, error, editor) } }, enabled = !busy.value) { Text("重试") }
    }
}
