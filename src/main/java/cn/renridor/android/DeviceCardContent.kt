/*
 * Lays out one device entry as a row: a text column on the left with the name, the detail text and
 * an action pill, and a circular device image on the right. Everything shown comes from the
 * constructor values, and Content keeps no state, so the card changes only when it is rebuilt with
 * new values.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class DeviceCardContent(
    private val art: Int,
    private val listConfirmed: Boolean,
    private val name: String,
    private val detail: String,
    private val enabled: Boolean,
    private val busy: Boolean,
) {
    @Composable
    fun Content() {
        Row(
            modifier = Modifier.heightIn(min = 148.dp).padding(18.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // weight(1f) gives this column all the width left after the image and the 12dp gap, so
            // long text wraps instead of pushing the image out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(7.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(name, color = standText, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                Text(detail, color = standMuted, fontSize = 14.sp, lineHeight = 20.sp)
                // The label depends only on enabled, but the pill falls back to the muted colour
                // if enabled is false or busy is true; for example, enabled=true with busy=true
                // keeps the add text on a muted background.
                Text(
                    text = if (enabled) "＋ 添加设备" else "即将推出",
                    modifier = Modifier
                        .background(
                            if (enabled && !busy) Color(0xFF196A50) else standMuted,
                            RoundedCornerShape(30.dp),
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    color = Color.White,
                    fontSize = 13.sp
                )
            }
            // When listConfirmed is true, the 28dp bottom padding comes before size, so it adds
            // space outside the 96dp white circle and does not shrink it.
            DeviceImage(
                resource = art,
                size = 116,
                modifier = Modifier
                    .padding(bottom = if (listConfirmed) 28.dp else 0.dp)
                    .size(96.dp)
                    .background(Color.White.copy(alpha = 0.56f), CircleShape)
            )
        }
    }
}
