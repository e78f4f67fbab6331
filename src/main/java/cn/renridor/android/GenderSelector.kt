/*
 * Shows a labelled three-way segmented control for gender, built on SettingsSegmentedControl.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 性别选择：male、female、unknown。 */
@Composable
internal fun GenderSelector(selected: String, onSelect: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("性别", color = PkTheme.secondaryText, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        // Each pair maps a stored value to its shown label. onSelect receives the stored value
        // (male, female or unknown), not the Chinese label.
        SettingsSegmentedControl(listOf("male" to "公", "female" to "母", "unknown" to "未知"), selected, onValueChange = onSelect)
    }
}
