/*
 * Draws a labelled picker row: a bordered box whose current value takes the spare width, ending in
 * a › hint, with the whole box as the tap target.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.border
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 记账表单里的选择行：标签、当前值，点击打开选择。 */
@Composable
internal fun AddExpensePickerRow(label: String, value: String, onClick: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, color = PkTheme.secondaryText, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        // border comes before appClickable and padding after it, so the 16dp by 14dp inset lies
        // inside both the outline and the tap area.
        Row(
            Modifier.fillMaxWidth()
                .border(1.dp, PkTheme.border, RoundedCornerShape(12.dp))
                .appClickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
        ) {
            Text(value, Modifier.weight(1f), color = PkTheme.primaryText, fontSize = 15.sp)
            Text("›", color = PkTheme.hintText, fontSize = 16.sp)
        }
    }
}
