/*
 * Draws a line through the values, spread evenly across the width with the lowest at the bottom
 * and the highest at the top. Fewer than two values draw nothing.
 */
package cn.renridor.android

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A line through [values] from left to right, scaled between their lowest and highest. */
@Composable
internal fun HomeSparkline(values: List<Double>, color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        if (values.size < 2) return@Canvas
        val low = values.min()
        // A flat series gets span 1, so nothing divides by zero and the line runs along the
        // bottom. Values 2, 4, 3 give y at full height, 0 and half height.
        val span = (values.max() - low).takeIf { it > 0 } ?: 1.0
        val points = values.mapIndexed { index, value ->
            Offset(size.width * index / values.lastIndex, (size.height * (1 - (value - low) / span)).toFloat())
        }
        points.zipWithNext { from, to -> drawLine(color, from, to, strokeWidth = 2.dp.toPx()) }
    }
}
