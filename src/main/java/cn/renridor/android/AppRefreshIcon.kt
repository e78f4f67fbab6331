/*
 * Draws a refresh icon on a square canvas as a round-capped arc with a two-stroke arrowhead at its
 * start.
 */
package cn.renridor.android

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

/** 刷新图标：带箭头的圆弧，线宽为 [strokeWidth]。 */
@Composable
internal fun AppRefreshIcon(size: Dp, color: Color, strokeWidth: Dp) {
    Canvas(Modifier.size(size)) {
        val stroke = strokeWidth.toPx()
        // Insetting by half the stroke keeps the line inside the canvas. For example, a 24px
        // canvas with a 2px stroke draws the arc in a 22px box starting at 1px.
        val inset = stroke / 2
        drawArc(
            color = color,
            startAngle = -60f,
            sweepAngle = 300f,
            useCenter = false,
            topLeft = Offset(inset, inset),
            size = Size(this.size.width - stroke, this.size.height - stroke),
            style = Stroke(stroke, cap = StrokeCap.Round),
        )
        // 箭头位于圆弧起点（右上方）
        val radius = (this.size.minDimension - stroke) / 2
        // The factors 0.5 and 0.866 are cos and sin of 60°. They place the tip at -60°, where the
        // clockwise arc starts, and the arc ends at 240°, leaving a 60° gap across the top.
        val tip = Offset(center.x + radius * 0.5f, center.y - radius * 0.866f)
        val head = radius * 0.55f
        drawLine(color, tip, Offset(tip.x - head, tip.y - head * 0.1f), stroke, StrokeCap.Round)
        drawLine(color, tip, Offset(tip.x + head * 0.1f, tip.y + head), stroke, StrokeCap.Round)
    }
}
