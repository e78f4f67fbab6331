package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** The bird picker's label: the chosen parrot, or a prompt to choose one. */
@Composable
internal fun birdButtonLabel(selected: MutableState<JSONObject?>) {
    Text(selected.value?.optString("name")?.let { "鹦鹉：$it" } ?: "选择鹦鹉")
}
