/*
 * Renders one material-group card from a JSON object: a row with the group's name and member
 * count, a line of member names looked up in items, and edit and delete controls. Both controls
 * appear only when the group's "builtin" flag is not true, and are enabled only while fresh is
 * true and busy is false. Delete does not remove anything itself; it stores a ("group", id) pair
 * in deleting for the caller to act on. Edit passes the shared state holders and g to editGroup.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import org.json.JSONObject

@Composable
internal fun ColumnScope.CompanionListCardContent(
    g: JSONObject,
    deleting: MutableState<Pair<String, String>?>,
    selectedId: MutableState<String?>,
    name: MutableState<String>,
    groupMembers: MutableState<List<String>>,
    error: MutableState<String?>,
    editor: MutableState<String?>,
    fresh: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    items: List<JSONObject>
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = g.getString("name"),
                style = MaterialTheme.typography.titleMedium
            )
            // The count is the length of materialIds; getJSONArray throws if the key is absent, so
            // every group object must carry that array.
            Text(
                text = "${g.getJSONArray("materialIds").length()} 条素材 · 按顺序播放",
                style = MaterialTheme.typography.bodySmall
            )
        }
        // optBoolean yields false for a missing key, so a group without "builtin" is treated as
        // editable.
        if (!g.optBoolean("builtin"))
            CompanionEditButton(
                "编辑素材组",
                fresh.value && !busy.value
            ) { editGroup(selectedId, name, groupMembers, error, editor, g) }
    }
    // Member ids resolved to material names, blank when an id has no match
    val names = (0 until g.getJSONArray("materialIds").length()).map { i ->
        items.firstOrNull { it.optString("id") == g.getJSONArray("materialIds").getString(i) }
            ?.optString("name").orEmpty()
    }
    // Unmatched ids still take a slot, so ids [a, x] with only a known gives "A · ".
    Text(names.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
    if (!g.optBoolean("builtin")) TextButton(
        onClick = { deleting.value = "group" to g.getString("id") },
        enabled = fresh.value && !busy.value,
        content = { Text("删除") }
    )
}
