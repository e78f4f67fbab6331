/*
 * Keeps the edited terminal config in draft and compares its JSON text with the loaded config to
 * decide whether saving is allowed. Every edit replaces draft with a new JSONObject, which is what
 * makes Compose redraw. The page string picks which controls appear, and one save button below
 * them sends the whole draft.
 */
package cn.renridor.android

import android.app.TimePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONArray
import org.json.JSONObject

/**
 * The pages of a companion or scale terminal, edited on a copy of its config and saved as a whole
 * (PUT "terminals/<id>" {config}) through action: "authorization" (the parrots it cares for, from
 * the account's "parrots"), "reminders" (daily reminder times) and "training" (training mode).
 */
@Composable
internal fun CompanionSettings(
    api: RenriDorApiClient,
    user: AppUser,
    id: Int,
    page: String,
    state: JSONObject,
    busy: Boolean,
    action: (target: String, method: String, body: JSONObject, saved: () -> Unit) -> Unit,
) {
    // The context is needed to build the time picker dialog.
    val context = LocalContext.current
    // A terminal without config starts from an empty object, so every page still has a draft to
    // edit.
    val source = state.optJSONObject("config") ?: JSONObject()
    // Keyed on the page and the config's text, so switching pages or loading a different config
    // discards unsaved edits. Re-parsing the text makes a separate copy, so edits never touch the
    // object inside state.
    val draft = remember(page, source.toString()) { mutableStateOf(JSONObject(source.toString())) }
    // The notice is cleared when the page changes.
    val notice = remember(page) { mutableStateOf("") }
    // Copies before put because the state compares values with ==, and JSONObject compares by
    // identity. Putting into the same object would leave the state unchanged and nothing would
    // redraw.
    fun edit(key: String, value: Any) {
        draft.value = JSONObject(draft.value.toString()).put(key, value)
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        when (page) {
            "authorization" -> {
                Text("选择这台设备可以照护的鹦鹉，保存后联网同步。", color = standMuted, fontSize = 13.sp)
                // The parrotIds array is read as ints; a missing array gives an empty list, so no
                // box is checked.
                val chosen = (0 until (draft.value.optJSONArray("parrotIds")?.length() ?: 0)).map { draft.value.getJSONArray("parrotIds").getInt(it) }
                val parrots = objects(state, "parrots")
                if (parrots.isEmpty()) StandRecordEmpty("还没有鹦鹉档案")
                parrots.forEach { parrot ->
                    val parrotId = parrot.optInt("id")
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Checking appends the id and unchecking removes one occurrence. For
                        // example, chosen [3, 5] with 5 unchecked becomes [3].
                        Checkbox(parrotId in chosen, { checked ->
                            edit("parrotIds", JSONArray(if (checked) chosen + parrotId else chosen - parrotId))
                        }, enabled = !busy)
                        Text(parrot.optString("name"), color = standText)
                    }
                }
            }
            "reminders" -> {
                Text("每天按时提醒照护，设备联网后同步。", color = standMuted, fontSize = 13.sp)
                // Reminder times are kept as strings; a missing array means no reminders.
                val times = (0 until (draft.value.optJSONArray("reminders")?.length() ?: 0)).map { draft.value.getJSONArray("reminders").getString(it) }
                if (times.isEmpty()) StandRecordEmpty("还没有每日提醒")
                times.forEachIndexed { index, time ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(time, Modifier.weight(1f), color = standText, fontSize = 18.sp)
                        // Removes by position, so only the tapped entry goes even if two entries
                        // read the same.
                        TextButton({ edit("reminders", JSONArray(times.filterIndexed { i, _ -> i != index })) }, enabled = !busy) { Text("删除") }
                    }
                }
                // The picker opens at 09:00 in 24-hour mode. A pick of 7:05 becomes "07:05",
                // duplicates are dropped and the list is sorted as text, which matches time order
                // because both parts are zero-padded. Adding is allowed only while there are fewer
                // than 8 times.
                StandSecondaryButton(onClick = {
                    TimePickerDialog(context, { _, hour, minute ->
                        edit("reminders", JSONArray((times + "%02d:%02d".format(hour, minute)).distinct().sorted()))
                    }, 9, 0, true).show()
                }, enabled = !busy && times.size < 8) { Text("添加提醒") }
            }
            "training" -> {
                StandSettingRow("训练模式", "按设定轮次播放示范并记录鹦鹉的回应") {
                    StandSwitch(draft.value.optBoolean("trainingEnabled"), { edit("trainingEnabled", it) }, enabled = !busy)
                }
            }
        }
        // Clears the old notice first, and saved sets it again only when the action succeeds. The
        // button is enabled only when the draft's text differs from the loaded config, so a key
        // that was absent and is now set to false still counts as a change.
        StandPrimaryButton(onClick = {
            notice.value = ""
            action("terminals/$id", "PUT", JSONObject().put("config", draft.value)) { notice.value = "已保存，设备联网后同步" }
        }, enabled = !busy && draft.value.toString() != source.toString()) { Text("保存") }
        // The notice shows only after a save has succeeded and before anything clears it.
        if (notice.value.isNotEmpty()) Text(notice.value, color = standMuted, fontSize = 12.sp)
    }
}
