/*
 * Wraps caller-provided rows in a GlassCard under a small header made of a 16dp icon and a title,
 * both in secondary text colour. The content lambda runs in the card's ColumnScope right after the
 * header, so rows stack beneath it.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A titled card of settings rows. */
@Composable
internal fun ProfileSettingsSection(
    title: String,
    iconKind: ProfileSettingsIconKind,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    GlassCard(modifier = modifier, contentPadding = 12.dp) {
        // The 4dp start padding matches the 4dp horizontal padding of ProfileSettingsRow.
        Row(
            Modifier.padding(start = 4.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(profileSettingsIcon(iconKind), contentDescription = null, modifier = Modifier.size(16.dp), tint = PkTheme.secondaryText)
            Text(title, color = PkTheme.secondaryText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        content()
    }
}
