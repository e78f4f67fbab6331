package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** 表单的选项对话框：每项一个胶囊，点按回传其序号；「完成」关闭。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AddParrotChoiceDialog(
    title: String,
    options: List<String>,
    isSelected: (Int) -> Boolean,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit,
    hints: List<String?> = emptyList(),
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("完成", color = PkTheme.primaryGreen) } },
        title = { Text(title) },
        text = {
            FlowRow(Modifier.verticalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp), Arrangement.spacedBy(8.dp)) {
                options.forEachIndexed { index, option ->
                    AddParrotChoiceChip(option, hints.getOrNull(index), isSelected(index), true, PkTheme.primaryGreen) { onSelect(index) }
                }
            }
        },
        containerColor = Color.White,
    )
}
