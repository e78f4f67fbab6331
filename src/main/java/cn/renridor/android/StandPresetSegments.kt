package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/**
 * One preset group of the stand parameters (title, options with label and values) as segments; the
 * option whose values all match current is selected, and a tap hands the option on.
 */
@Composable
internal fun StandPresetSegments(setting: JSONObject, current: JSONObject, enabled: Boolean, onSelect: (JSONObject) -> Unit) {
    val options = objects(setting, "options")
    val selected = options.firstOrNull { option ->
        val values = option.optJSONObject("values") ?: JSONObject()
        values.length() > 0 && values.keys().asSequence().all { current.optDouble(it, Double.NaN) == values.optDouble(it) }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(setting.optString("title"), color = standText, fontSize = 15.sp)
        if (setting.optString("description").isNotBlank()) Text(setting.optString("description"), color = standMuted, fontSize = 12.sp)
        StandSegments<JSONObject?>(options.map { it to it.optString("label") }, selected, enabled, compact = true) { it?.let(onSelect) }
    }
}
