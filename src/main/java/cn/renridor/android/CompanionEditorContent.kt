/*
 * Renders, inside a Column, one of three editor forms chosen by kind ("plan", "group" or
 * "material"), followed by an error line with a retry button. All edit state lives in MutableState
 * objects owned by the caller: inputs write straight back into plan, name, text, groupMembers and
 * materialSource. Most inputs are enabled only while fresh is true and busy is false. Each form's
 * submit button builds a JSONObject payload and hands it, with the shared busy, fresh, error,
 * value, notice and editor states, to act or material.
 */
package cn.renridor.android

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

@Composable
fun ColumnScope.CompanionEditorContent(
    kind: String,
    groups: List<JSONObject>,
    plan: MutableState<JSONObject>,
    context: Context,
    busy: MutableState<Boolean>,
    fresh: MutableState<Boolean>,
    cacheKey: String,
    api: RenriDorApiClient,
    user: AppUser,
    id: Int,
    error: MutableState<String>,
    scope: CoroutineScope,
    path: String,
    value: MutableState<JSONObject?>,
    notice: MutableState<String>,
    editor: MutableState<String>,
    selectedId: MutableState<String>,
    name: MutableState<String>,
    items: List<JSONObject>,
    groupMembers: MutableState<List<String>>,
    materialSource: MutableState<String>,
    text: MutableState<String>,
    picker: ManagedActivityResultLauncher<String, Uri?>
) {
    // ===== 训练计划编辑器 =====
                if (kind == "plan") {
                    // Each option label is the group name plus its materialIds count, so a group
                    // "早安" holding 3 ids shows "早安 · 3 条素材"; getString and getJSONArray throw if a
                    // group lacks id, name or materialIds.
                    CompanionChoice("计划素材组", groups.map { it.getString("id") to (it.getString("name") + " · " + it.getJSONArray("materialIds").length() + " 条素材") }, plan.value.optString("materialGroupId"), fresh.value && !busy.value) { setPlan(plan, "materialGroupId", it) }
                    Text("按组内顺序播放，每条素材按计划次数重复。", style = MaterialTheme.typography.bodySmall)
                    Row(verticalAlignment = Alignment.Top) {
                        Text("每日训练", Modifier.weight(1f))
                        Switch(plan.value.optBoolean("enabled"), { setPlan(plan, "enabled", it) }, enabled = fresh.value && !busy.value)
                    }
                    // When the plan has no time yet, the picker opens at "10:00".
                    TextButton({ timePicker(context, plan.value.optString("time", "10:00")) { setPlan(plan, "time", it) } }, enabled = fresh.value && !busy.value) { PlanButtonLabel(plan) }
                    for ((key, label) in listOf("rounds" to "每条素材播放次数（1–5）", "intervalSeconds" to "每次间隔（10–60秒）")) {
                        // Text that is not a whole number is stored as 0, so clearing the field
                        // stores 0 and the field then shows "0"; no range is enforced here.
                        OutlinedTextField(plan.value.optInt(key).toString(), { setPlan(plan, key, it.toIntOrNull() ?: 0) }, Modifier.fillMaxWidth(), enabled = fresh.value && !busy.value, label = { FieldLabel(label) })
                    }
                    Row(verticalAlignment = Alignment.Top) {
                        Text("训练音量", Modifier.weight(1f))
                        Text(plan.value.optInt("volume", 60).toString() + "%")
                    }
                    // A range of 1 to 100 with 98 steps gives 100 stops, one per integer, so toInt
                    // keeps whole percentages; a missing volume shows as 60.
                    Slider(plan.value.optInt("volume", 60).toFloat(), { setPlan(plan, "volume", it.toInt()) }, enabled = fresh.value && !busy.value, valueRange = 1f..100f, steps = 98)
                    // The config is rebuilt from plan's JSON text, so removing parrotId and
                    // phraseId changes only the copy sent, not plan.value. The value.value!! read
                    // is reached only through the button, which is enabled only when value.value
                    // is non-null with supported set to true.
                    StandPrimaryButton({ act(scope, busy, fresh, cacheKey, api, user, id, error, path, value, notice, editor, JSONObject().put("action","save_training_plan").put("id", selectedId.value).put("revision", value.value!!.getJSONObject("training").optInt("revision")).put("config", JSONObject(plan.value.toString()).apply { remove("parrotId"); remove("phraseId") }), true) }, enabled = fresh.value && !busy.value && plan.value.optString("materialGroupId").isNotBlank() && value.value?.optBoolean("supported") == true) { StandSlot10() }
                }

                // ===== 素材组编辑器 =====
                if (kind == "group") {
                    // Names are cut to 30 characters as they are typed.
                    OutlinedTextField(name.value, { name.value = it.take(30) }, Modifier.fillMaxWidth(), enabled = fresh.value && !busy.value, label = { StandSlot11() })
                    for(item in items) {
                        val materialId = item.getString("id")
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(item.getString("name"), Modifier.weight(1f))
                            // Checking appends the id, so the group order follows the order of
                            // selection; unchecking removes it.
                            Checkbox(groupMembers.value.contains(materialId), { groupMembers.value = if(it) groupMembers.value + materialId else groupMembers.value - materialId }, enabled = fresh.value && !busy.value)
                        }
                    }
                    // This list shows the chosen ids in order, and that order is what the save
                    // below sends as materialIds.
                    groupMembers.value.forEachIndexed { index, materialId ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // An id with no match in items is shown with an empty name.
                            val itemName = items.firstOrNull { it.optString("id") == materialId }?.optString("name") ?: ""
                            Text("${index + 1}. ${itemName}", Modifier.weight(1f))
                            // The index > 0 guard keeps index - 1 in range; unlike the other
                            // inputs, these move buttons depend only on busy, not on fresh.
                            TextButton({ groupMembers.value = groupMembers.value.toMutableList().apply { Collections.swap(this, index, index - 1) } }, enabled = index > 0 && !busy.value) { StandSlot12() }
                            // The lastIndex guard keeps index + 1 in range, so the last entry
                            // cannot move down.
                            TextButton({ groupMembers.value = groupMembers.value.toMutableList().apply { Collections.swap(this, index, index + 1) } }, enabled = index < groupMembers.value.lastIndex && !busy.value) { StandSlot13() }
                        }
                    }
                    // Saving needs a non-blank name and at least one member; an empty selectedId
                    // is still sent as the id.
                    StandPrimaryButton({ material(scope, busy, fresh, cacheKey, api, user, id, error, path, value, notice, editor, JSONObject().put("id", selectedId.value).put("name", name.value).put("materialIds", JSONArray(groupMembers.value)), "/groups", true) }, enabled = fresh.value && !busy.value && name.value.isNotBlank() && groupMembers.value.isNotEmpty()) { StandSlot14() }
                }

                // ===== 语音素材编辑器 =====
                if (kind == "material") {
                    // The source can be chosen only while selectedId is empty, that is, for a new
                    // material.
                    if(selectedId.value.isEmpty()) StandSegments(listOf("xiaozhi" to "文字短句", "recording" to "录音素材"), materialSource.value, fresh.value && !busy.value, false) { materialSource.value = it }
                    OutlinedTextField(name.value, { name.value = it.take(30) }, Modifier.fillMaxWidth(), enabled = fresh.value && !busy.value, label = { StandSlot15() })
                    // Phrase text is capped at 60 characters and is shown only for the "xiaozhi"
                    // source.
                    if(materialSource.value == "xiaozhi") OutlinedTextField(text.value, { text.value = it.take(60) }, Modifier.fillMaxWidth(), enabled = fresh.value && !busy.value, label = { StandSlot16() })
                    // This button appears for a text phrase or for any existing material; text is
                    // added only for "xiaozhi", so an existing recording sends just id, source and
                    // name.
                    if(materialSource.value == "xiaozhi" || selectedId.value.isNotEmpty()) StandPrimaryButton({ material(scope, busy, fresh, cacheKey, api, user, id, error, path, value, notice, editor, JSONObject().put("id", selectedId.value).put("source", materialSource.value).put("name", name.value).apply { if(materialSource.value == "xiaozhi") put("text", text.value) }, close = true) }, enabled = fresh.value && !busy.value && name.value.isNotBlank()) { StandSlot17() }
                    if(materialSource.value == "recording" && selectedId.value.isEmpty()) {
                        // The chosen file comes back through the caller's picker callback, not
                        // through this function.
                        StandSecondaryButton({ picker.launch("audio/*") }, enabled = fresh.value && !busy.value) { StandSlot18() }
                        // A finished recording is submitted at once with no id; a blank name falls
                        // back to "我的录音".
                        StandMaterialRecorder(fresh.value && !busy.value) { audio -> material(scope, busy, fresh, cacheKey, api, user, id, error, path, value, notice, editor, JSONObject().put("source", "recording").put("name", name.value.ifBlank { "我的录音" }).put("audio", audio), close = true) }
                        Text("录音与上传音频均为0.1–10秒，文件最大6MB。", style = MaterialTheme.typography.bodySmall)
                    }
                }

                // 错误提示与重新加载
                if (error.value.isNotEmpty()) {
                    Text(error.value, color = MaterialTheme.colorScheme.error)
                    // Retry runs runCompanionTask in scope with the same shared states and is
                    // disabled while busy.
                    TextButton({ scope.launch { runCompanionTask(api, cacheKey, user, id, busy, path, value, fresh, error, editor) } }, enabled = !busy.value) { StandSlot19() }
                }
}
