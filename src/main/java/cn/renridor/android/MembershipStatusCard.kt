package cn.renridor.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The membership card: gold for a personal membership, blue for a team's, gray while free. */
@Composable
internal fun MembershipStatusCard(active: Boolean, tier: String, roleName: String, tag: String, expireText: String, modifier: Modifier) {
    val colors = when {
        !active -> listOf(Color(0xFF9CA3AF), Color(0xFF6B7280))
        tier == "team" -> listOf(PkTheme.infoBlue, Color(0xFF1565C0))
        else -> listOf(Color(0xFFF59E0B), PkTheme.warningOrange)
    }
    Column(
        modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Brush.linearGradient(colors)).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Image(painterResource(R.drawable.vip_crown_line_white), contentDescription = null, modifier = Modifier.size(28.dp))
            Text(roleName, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            StatusPill(tag, Color.White.copy(alpha = 0.25f), Color.White)
        }
        Text(if (active) "会员权益生效中" else "当前未开通会员", color = Color.White, fontSize = 13.sp)
        Text(expireText, color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp)
    }
}
