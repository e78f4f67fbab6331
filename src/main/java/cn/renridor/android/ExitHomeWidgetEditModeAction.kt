/*
 * Wraps the home widget edit-mode exit as a plain () -> Unit callback over shared state.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal class ExitHomeWidgetEditModeAction(
    private val isHomeWidgetEditMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        `HomeScreen$exitHomeWidgetEditMode`(isHomeWidgetEditMode)
    }
}
