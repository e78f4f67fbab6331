/*
 * Two pointer modifiers for home widgets. They listen on the Initial pass and accept
 * already-consumed downs, so they see touches before child content does. One modifier fires a
 * callback when a single finger is held still past the long-press timeout. After that, it consumes
 * the rest of the gesture so that children do not also react to the release. The other modifier
 * swallows every gesture while blocked.
 */
package cn.renridor.android

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput

@Composable
fun Modifier.homeWidgetLongPress(
    enabled: Boolean,
    onLongPress: () -> Unit,
): Modifier {
    // The pointerInput(Unit) block is never restarted, so these states let it read the latest flag
    // and callback.
    val currentEnabled by rememberUpdatedState(enabled)
    val currentOnLongPress by rememberUpdatedState(onLongPress)
    return pointerInput(Unit) {
        val timeout = viewConfiguration.longPressTimeoutMillis
        val slop = viewConfiguration.touchSlop
        awaitEachGesture {
            val down = awaitFirstDown(
                requireUnconsumed = false,
                pass = PointerEventPass.Initial,
            )
            // If the modifier is disabled at touch-down, the gesture is left alone and children
            // handle it normally.
            if (!currentEnabled) return@awaitEachGesture
            // Non-null when the press was released, moved beyond the slop or joined by another pointer before the timeout.
            val moved = withTimeoutOrNull(timeout) {
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    val tracked = event.changes.firstOrNull { it.id == down.id }
                    val stillPressed = event.changes.size == 1 &&
                        tracked?.pressed == true &&
                        (tracked.position - down.position).getDistance() <= slop
                    if (!stillPressed) break
                }
                true
            }
            // moved is null only if the timeout elapsed with one pointer still down within slop.
            // enabled is checked again because it may change during the wait.
            if (moved == null && currentEnabled) {
                currentOnLongPress()
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    event.changes.forEach { it.consume() }
                    if (event.changes.none { it.pressed }) break
                }
            }
        }
    }
}

fun Modifier.blockHomeWidgetInput(blocked: Boolean): Modifier =
    pointerInput(blocked) {
        // The block is keyed on blocked, so it restarts when the flag flips; with false it
        // installs no handling.
        if (!blocked) return@pointerInput
        awaitEachGesture {
            val down = awaitFirstDown(
                requireUnconsumed = false,
                pass = PointerEventPass.Initial,
            )
            down.consume()
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                event.changes.forEach { it.consume() }
                if (event.changes.none { it.pressed }) break
            }
        }
    }
