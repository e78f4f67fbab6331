/*
 * Draws one account row: a tinted icon tile, a title over a secondary value, and an optional
 * tappable chip at the end. The chip appears only when both actionText and onClick are non-null,
 * so passing just one of them shows no chip.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** An account row: icon, title over its value, and an action chip when onClick is given. */
@Composable
internal fun AccountActionRow(
    icon: ProfileSettingsIconKind,
    title: String,
    value: String,
    tint: Color,
    actionText: String? = null,
    onClick: (() -> Unit)? = null,
) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The tile and the chip both use tint at 12% alpha as their background, so tint alone sets
        // the row's accent colour.
        Box(Modifier.size(36.dp).background(tint.copy(alpha = 0.12f), RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) {
            Icon(profileSettingsIcon(icon), contentDescription = null, modifier = Modifier.size(20.dp), tint = tint)
        }
        // weight(1f) gives the text column all the width left after the fixed 36dp tile and the
        // chip, which pushes the chip to the end.
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(title, color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(value, color = PkTheme.secondaryText, fontSize = 12.sp)
        }
        if (actionText != null && onClick != null) {
            // Modifier order matters here: the rounded background is drawn first and clickable
            // comes before padding, so the whole padded chip is the touch target.
            Text(
                actionText,
                Modifier.background(tint.copy(alpha = 0.12f), RoundedCornerShape(14.dp)).appClickable(onClick = onClick)
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                color = tint,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
