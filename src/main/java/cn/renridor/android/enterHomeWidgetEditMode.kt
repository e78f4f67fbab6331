/*
 * Turns the widget edit flag on; calling it again changes nothing.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal fun enterHomeWidgetEditMode(isHomeWidgetEditMode: MutableState<Boolean>) {
    isHomeWidgetEditMode.value = true
}
