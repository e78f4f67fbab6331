package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Back to the default order with every widget shown, out of edit mode. */
internal fun resetHomeWidgets(
    defaultHomeWidgetOrder: List<HomeWidgetID>,
    homeWidgetOrder: MutableState<List<HomeWidgetID>>,
    hiddenHomeWidgets: MutableState<Set<HomeWidgetID>>,
    isHomeWidgetEditMode: MutableState<Boolean>,
) {
    homeWidgetOrder.value = defaultHomeWidgetOrder
    hiddenHomeWidgets.value = emptySet()
    isHomeWidgetEditMode.value = false
}
