/*
 * Draws an account section heading: a 16dp icon and a semi-bold 13sp title, both in the secondary
 * text colour, spaced 6dp apart with 6dp of space below the row.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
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

/** The heading of an account section. */
@Composable
internal fun AccountSectionTitle(title: String, icon: ProfileSettingsIconKind) {
    Row(
        Modifier.padding(bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // profileSettingsIcon turns the kind into the drawn icon; contentDescription is null, so
        // accessibility services read only the title text beside it.
        Icon(profileSettingsIcon(icon), contentDescription = null, modifier = Modifier.size(16.dp), tint = PkTheme.secondaryText)
        Text(title, color = PkTheme.secondaryText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
