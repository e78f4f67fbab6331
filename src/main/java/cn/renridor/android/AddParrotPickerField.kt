package cn.renridor.android

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 点按后打开选择的表单字段；未选时显示 [placeholder]。 */
@Composable
internal fun AddParrotPickerField(label: String, value: String, placeholder: String, onClick: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, color = PkTheme.secondaryText, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).border(1.dp, PkTheme.border, RoundedCornerShape(12.dp))
                .appClickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 15.dp),
        ) {
            Text(value.ifEmpty { placeholder }, Modifier.weight(1f), color = if (value.isEmpty()) PkTheme.hintText else PkTheme.primaryText, fontSize = 14.sp)
            Text("›", color = PkTheme.hintText, fontSize = 16.sp)
        }
    }
}
