/*
 * Wraps addHomeWidget in a function object that holds the widget order and hidden-set states, so
 * callers pass only a widget ID.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal class AddHomeWidgetReference(
    private val homeWidgetOrder: MutableState<List<HomeWidgetID>>,
    private val hiddenHomeWidgets: MutableState<Set<HomeWidgetID>>,
) : (HomeWidgetID) -> Unit {
    override fun invoke(widget: HomeWidgetID) {
        addHomeWidget(homeWidgetOrder, hiddenHomeWidgets, widget)
    }
}
