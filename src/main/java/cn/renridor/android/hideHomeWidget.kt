package cn.renridor.android

import androidx.compose.runtime.MutableState

/** The widget leaves the home and is offered among the widgets to add; its place in the order stays. */
internal fun hideHomeWidget(hiddenHomeWidgets: MutableState<Set<HomeWidgetID>>, widget: HomeWidgetID) {
    hiddenHomeWidgets.value += widget
}
