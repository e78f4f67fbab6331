/*
 * Shows short text as a capsule with caller-chosen colors. RoundedCornerShape(50) is a percentage,
 * so both ends stay semicircular at any width.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 圆角胶囊状态标签。 */
@Composable
internal fun StatusPill(text: String, backgroundColor: Color, textColor: Color) {
    // The background comes before the padding, so the color covers the padding too.
    Text(
        text,
        modifier = Modifier
            .background(backgroundColor, RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = textColor,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
    )
}
