/*
 * Renders one material entry as a composable that takes a ColumnScope. The top row shows the
 * entry's name, its source label and an optional edit button. The bottom row shows a voice-ready
 * note, a prepare button and an optional delete button. Every button is enabled only while fresh
 * is true and busy is false. Clicks either write to the shared MutableState holders passed in or
 * pass them to material and editMaterial.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** Content of one material row in the companion list card, with its edit, prepare and delete actions. */
private class CompanionListCardContent(
    private val item: JSONObject,
    private val selectedId: MutableState<String>,
    private val name: MutableState<String>,
    private val text: MutableState<String>,
    private val materialSource: MutableState<String>,
    private val error: MutableState<String>,
    private val editor: MutableState<String>,
    private val fresh: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val cacheKey: String,
    private val api: RenriDorApiClient,
    private val user: AppUser,
    private val id: Int,
    private val scope: CoroutineScope,
    private val value: MutableState<JSONObject?>,
    private val path: String,
    private val notice: MutableState<String>,
    private val deleting: MutableState<Pair<String, String>?>
) : @Composable (ColumnScope) -> Unit {
@Composable
override fun invoke(columnScope: ColumnScope) {
Row(verticalAlignment = Alignment.CenterVertically) {
Column(Modifier.weight(1f)) {
// getString throws JSONException when name or id is absent, unlike the opt calls, which fall back
// to defaults.
Text(item.getString("name"))
// Any source other than "recording", including a missing one, gets the text-phrase label.
Text(if (item.optString("source") == "recording") "录音素材" else "文字短句", style = MaterialTheme.typography.bodySmall)
}
// Edit and delete appear only when the id is exactly 32 characters; remember keeps the same click
// lambda across recompositions until one of its keys changes.
if (item.getString("id").length == 32) CompanionEditButton("编辑素材", fresh.value && !busy.value, remember(
    selectedId, name, text, materialSource, error, editor, item
) { {
editMaterial(selectedId, name, text, materialSource, error, editor, item)
} })
}
Row(verticalAlignment = Alignment.Top) {
if (item.optBoolean("voiceReady")) Text("已保存语音", style = MaterialTheme.typography.bodySmall)
// The weighted spacer pushes the buttons to the right end of the row.
Spacer(Modifier.weight(1f))
// Recording items get no prepare button.
if (item.optString("source") != "recording") {
val prepare = remember(
    busy, fresh, cacheKey, api, user, id, error, scope, value, path, notice, editor, item
) {
    {
        // regenerate copies voiceReady, so an item that already has saved voice sends true.
        material(
            scope, busy, fresh, cacheKey, api, user, id, error, path, value, notice, editor,
            JSONObject()
                .put("id", item.getString("id"))
                .put("regenerate", item.optBoolean("voiceReady")), "/prepare"
        )
    }
}
TextButton(
prepare,
enabled = fresh.value && !busy.value
) { PrepareButtonLabel(item) }
}
if (item.getString("id").length == 32) {
val deleteMaterial = remember(deleting, item) {
    {
        // The click deletes nothing itself; it only stores the pair ("material", id) in the shared
        // deleting state.
        deleting.value = "material" to item.getString("id")
    }
}
TextButton(
    deleteMaterial,
    enabled = fresh.value && !busy.value
) { DeleteButtonLabel() }
}
}
}
}
