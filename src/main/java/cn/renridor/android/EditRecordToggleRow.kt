/*
 * Draws one switch row for an edit form, where a tap anywhere on the row reports the flipped value
 * through onCheckedChange.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 标题加开关的一行，整行可点。 */
@Composable
internal fun EditRecordToggleRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable with Role.Switch puts both tap handling and the accessibility role on the row, so
    // a tap anywhere calls onCheckedChange(!checked).
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onCheckedChange).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f), color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        // onCheckedChange is null so the Switch is not a second click target. It only shows
        // checked, and the row handles all input.
        Switch(checked, onCheckedChange = null, colors = SwitchDefaults.colors(checkedTrackColor = PkTheme.primaryGreen))
    }
}
