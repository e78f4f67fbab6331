package cn.renridor.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 从 [options]（id, 名称）中选一项的对话框；选中的一项为绿色。 */
@Composable
internal fun RecordChoiceDialog(title: String, options: List<Pair<Int?, String>>, selectedId: Int?, onSelect: (Int?) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("取消", color = PkTheme.secondaryText) } },
        title = { Text(title) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                if (options.isEmpty()) Text("暂无可选项", color = PkTheme.hintText)
                options.forEach { (id, name) ->
                    Text(
                        name,
                        Modifier.fillMaxWidth().appClickable { onSelect(id); onDismiss() }.padding(vertical = 12.dp),
                        color = if (id == selectedId) PkTheme.primaryGreen else PkTheme.primaryText,
                        fontSize = 15.sp,
                    )
                }
            }
        },
        containerColor = Color.White,
    )
}
