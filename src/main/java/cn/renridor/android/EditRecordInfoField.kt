package cn.renridor.android

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 不可修改的一行：标签在左，值在右。 */
@Composable
internal fun EditRecordInfoField(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(label, Modifier.weight(1f), color = PkTheme.secondaryText, fontSize = 14.sp)
        Text(value, color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
