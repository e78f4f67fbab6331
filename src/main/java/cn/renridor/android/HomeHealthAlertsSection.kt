/*
 * Shows the home page's health alerts in a card. Each alert is a row with a small dot in the
 * alert's tint beside its title and subtitle. The rows have no click handler, so the section is
 * for display only.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 首页健康提醒：每条一个色点、标题和说明。 */
@Composable
internal fun HomeHealthAlertsSection(items: List<HomeHealthAlertItem>, modifier: Modifier = Modifier) {
    GlassCard(modifier) {
        Text("健康提醒", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // Every item gets a row, in the order given; an empty list leaves only the heading.
        items.forEach { alert ->
            Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The 8 dp dot takes the alert's own tint, so the alert data, not this section,
                // decides its colour.
                Box(Modifier.size(8.dp).background(alert.tint, CircleShape))
                Column {
                    Text(alert.title, color = PkTheme.primaryText, fontSize = 14.sp)
                    Text(alert.subtitle, color = PkTheme.secondaryText, fontSize = 12.sp)
                }
            }
        }
    }
}
