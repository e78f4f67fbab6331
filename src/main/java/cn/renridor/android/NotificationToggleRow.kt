package cn.renridor.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A reminder with its switch; the whole row flips it. Nested rows sit indented under their parent. */
@Composable
internal fun NotificationToggleRow(
    title: String,
    subtitle: String,
    tint: Color,
    checked: Boolean,
    icon: NotificationIconKind,
    nested: Boolean = false,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().appClickable { onCheckedChange(!checked) }.padding(start = if (nested) 24.dp else 0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.weight(1f)) { NotificationInfoRow(title, subtitle, tint, icon) }
        Switch(checked = checked, onCheckedChange = onCheckedChange, colors = SwitchDefaults.colors(checkedTrackColor = PkTheme.primaryGreen))
    }
}
