/*
 * Shows a labelled three-way segmented control for health status, laid out the same way as the
 * gender selector.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 健康状态选择：healthy、sick、recovering。 */
@Composable
internal fun HealthStatusSelector(selected: String, onSelect: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("健康状态", color = PkTheme.secondaryText, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        // The stored values are healthy, sick and recovering. onSelect receives one of these
        // rather than the label shown on screen.
        SettingsSegmentedControl(listOf("healthy" to "健康", "sick" to "生病", "recovering" to "恢复中"), selected, onValueChange = onSelect)
    }
}
