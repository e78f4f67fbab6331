/*
 * Draws one centered status line that spans the full width, padded above and below so it stands
 * apart from the cards around it.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 护理指南和智能建议的状态文字（加载中、错误、暂无内容），居中显示。 */
@Composable
internal fun CareGuideStatusText(text: String, color: Color) {
    // The caller picks the color, so errors and neutral hints share this layout.
    Text(
        text = text,
        color = color,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
    )
}
