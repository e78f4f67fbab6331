package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Shows a hidden widget again, at the end of the home. */
internal fun addHomeWidget(
    homeWidgetOrder: MutableState<List<HomeWidgetID>>,
    hiddenHomeWidgets: MutableState<Set<HomeWidgetID>>,
    widget: HomeWidgetID,
) {
    homeWidgetOrder.value = homeWidgetOrder.value - widget + widget
    hiddenHomeWidgets.value -= widget
}
