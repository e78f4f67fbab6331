package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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

/** A reminder row's tinted icon with its title over its subtitle. */
@Composable
internal fun NotificationInfoRow(title: String, subtitle: String, tint: Color, icon: NotificationIconKind) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(34.dp).background(tint.copy(alpha = 0.12f), RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) {
            Icon(notificationIcon(icon), contentDescription = null, modifier = Modifier.size(18.dp), tint = tint)
        }
        Column(Modifier.padding(start = 12.dp)) {
            Text(title, color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(subtitle, color = PkTheme.secondaryText, fontSize = 12.sp)
        }
    }
}
