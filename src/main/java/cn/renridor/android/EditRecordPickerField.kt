/*
 * Renders one picker field for an edit form: a caption, a bordered box with the current selection
 * and a chevron, and a helper line below. The caller opens its own chooser from onClick.
 */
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 选择字段：标题、当前选择和一行提示，整块点按打开选择。 */
@Composable
internal fun EditRecordPickerField(title: String, text: String, helperText: String, onClick: () -> Unit) {
    // The click modifier is on the whole column, so taps on the caption or the helper line also
    // call onClick, not only taps on the bordered box.
    Column(Modifier.fillMaxWidth().appClickable(onClick = onClick), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = PkTheme.secondaryText, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        Row(Modifier.fillMaxWidth().border(1.dp, PkTheme.border, RoundedCornerShape(12.dp)).padding(horizontal = 16.dp, vertical = 14.dp)) {
            // Weight 1f gives the selection text all the width the chevron leaves free, which
            // keeps the chevron at the right edge.
            Text(text, Modifier.weight(1f), color = PkTheme.primaryText, fontSize = 15.sp)
            Text("›", color = PkTheme.hintText, fontSize = 16.sp)
        }
        Text(helperText, color = PkTheme.hintText, fontSize = 12.sp)
    }
}
