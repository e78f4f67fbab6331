/*
 * Wraps the shared edit-mode flag as a no-argument callback that enters widget edit mode.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal class HomeWidgetEditModeEntry(
    private val isHomeWidgetEditMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        enterHomeWidgetEditMode(isHomeWidgetEditMode)
    }
}
