/*
 * Lays out one settings entry as a single clickable row: a 36dp rounded icon tile, a weighted
 * column with the label above a smaller description, and a trailing chevron. Because appClickable
 * comes before padding, the padded area is also part of the tap target.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One tappable settings row: tinted icon, label over its description, and a chevron. */
@Composable
internal fun ProfileSettingsRow(
    iconKind: ProfileSettingsIconKind,
    label: String,
    sub: String,
    iconColor: Color,
    onClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().appClickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tile background is iconColor at 12% alpha, so iconColor alone sets each row's tint
        // for both the tile and the icon.
        Box(
            Modifier.size(36.dp).background(iconColor.copy(alpha = 0.12f), RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // Both icons are decorative and have no content description; the label carries the
            // row's meaning.
            Icon(profileSettingsIcon(iconKind), contentDescription = null, modifier = Modifier.size(20.dp), tint = iconColor)
        }
        // Weight 1 lets the text take the remaining width and pushes the chevron to the end.
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(label, color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(sub, color = PkTheme.secondaryText, fontSize = 12.sp)
        }
        Icon(Icons.Filled.KeyboardArrowRight, contentDescription = null, tint = PkTheme.hintText)
    }
}
