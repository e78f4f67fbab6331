package cn.renridor.android

import androidx.compose.runtime.MutableState

/**
 * Swaps the widget with its visible neighbour [step] places away (-1 earlier, 1 later); hidden
 * widgets keep their places. At either end of the visible widgets nothing moves.
 */
internal fun moveHomeWidget(
    homeWidgetOrder: MutableState<List<HomeWidgetID>>,
    hiddenHomeWidgets: MutableState<Set<HomeWidgetID>>,
    widget: HomeWidgetID,
    step: Int,
) {
    val visible = homeWidgetOrder.value.filterNot { it in hiddenHomeWidgets.value }
    val neighbour = visible.getOrNull(visible.indexOf(widget) + step) ?: return
    homeWidgetOrder.value = homeWidgetOrder.value.map {
        when (it) {
            widget -> neighbour
            neighbour -> widget
            else -> it
        }
    }
}
