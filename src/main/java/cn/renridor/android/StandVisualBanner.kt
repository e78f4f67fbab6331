/*
 * Draws a rounded full-width banner: title and subtitle on the left, a 96 dp illustration on the
 * right. The backdrop defaults to a light tint, and callers such as the servo trim page pass their
 * own.
 */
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 站架子页面顶部的横幅：标题、副标题和右侧插图，铺在浅色底上。 */
@Composable
internal fun StandVisualBanner(
    title: String,
    subtitle: String,
    imageResource: Int,
    backdrop: Color = Color(0xFFEBF7F0),
) {
    Row(
        Modifier.fillMaxWidth().background(backdrop, RoundedCornerShape(24.dp)).padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f measures the text after the fixed-size image, so long text wraps instead of
        // pushing the image out.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, color = standText, fontSize = 22.sp, fontWeight = FontWeight.SemiBold, lineHeight = 28.sp)
            Text(subtitle, color = standMuted, fontSize = 13.sp, lineHeight = 20.sp)
        }
        // With no content description the image is skipped by screen readers, which read only the
        // two texts.
        Image(painterResource(imageResource), contentDescription = null, modifier = Modifier.size(96.dp))
    }
}
