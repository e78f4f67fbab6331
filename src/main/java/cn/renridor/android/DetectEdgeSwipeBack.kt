/*
 * Turns a drag that starts within edgeWidth of the left edge into a back gesture, calling onBack
 * at drag end once the rightward total passes triggerDistance and vertical drift stays under 65%
 * of it.
 */
package cn.renridor.android

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

private suspend fun PointerInputScope.detectEdgeSwipeBack(edgeWidth: Float, triggerDistance: Float, onBack: () -> Unit) {
	var startX = 0f
	var totalDx = 0f
	var totalDy = 0f
	detectDragGestures(
		onDragStart = { offset ->
			startX = offset.x
			totalDx = 0f
			totalDy = 0f
		},
		onDrag = { change, dragAmount ->
			if (startX <= edgeWidth) {
				totalDx += dragAmount.x
				totalDy += dragAmount.y
				// Consumes events only while net movement is rightward, so leftward drags stay
				// unconsumed.
				if (totalDx > 0f) change.consume()
			}
		},
		onDragEnd = {
			// Only a mostly horizontal rightward drag starting at the edge counts as "back".
			if (startX <= edgeWidth && totalDx > triggerDistance && abs(totalDy) < totalDx * 0.65f) {
				onBack()
			}
		},
		onDragCancel = {
			totalDx = 0f
			totalDy = 0f
		}
	)
}
