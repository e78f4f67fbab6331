package cn.renridor.android

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** The parrots a pending weighing may belong to ("birds"); picking one selects it and closes the menu. */
@Composable
internal fun BirdMenuItems(state: MutableState<JSONObject>, selected: MutableState<JSONObject?>, open: MutableState<Boolean>) {
    objects(state.value, "birds").forEach { bird ->
        DropdownMenuItem({ Text(bird.optString("name")) }, {
            selected.value = bird
            open.value = false
        })
    }
}
