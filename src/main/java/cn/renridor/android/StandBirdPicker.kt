package cn.renridor.android

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/** 选择这次体重记到哪只鹦鹉：每只一个标签（birds 的 id、name），selected 是选中的 id。 */
@Composable
internal fun StandBirdPicker(birds: List<JSONObject>, selected: Int, enabled: Boolean, onSelect: (Int) -> Unit) {
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        birds.forEach { bird ->
            val id = bird.optInt("id")
            FilterChip(
                selected = id == selected,
                onClick = { onSelect(id) },
                label = { Text(bird.optString("name")) },
                enabled = enabled,
                shape = RoundedCornerShape(999.dp),
                colors = FilterChipDefaults.filterChipColors(
                    labelColor = standText,
                    selectedContainerColor = standGreen,
                    selectedLabelColor = Color.White,
                ),
                border = BorderStroke(1.dp, standLine),
            )
        }
    }
}
