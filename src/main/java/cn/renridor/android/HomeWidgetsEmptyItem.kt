/*
 * Renders the home widget list's empty-state placeholder as a lazy list item and wires its reset
 * and edit-mode actions to the shared state holders.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class HomeWidgetsEmptyItem(
    private val defaultHomeWidgetOrder: List<HomeWidgetID>,
    private val homeWidgetOrder: MutableState<List<HomeWidgetID>>,
    private val hiddenHomeWidgets: MutableState<Set<HomeWidgetID>>,
    private val isHomeWidgetEditMode: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // The reset action receives the default order together with the current order, the
            // hidden set and the edit-mode flag, so all three shared holders are passed in a
            // single call.
            HomeWidgetsEmptyPlaceholder(
                onReset = {
                    resetHomeWidgets(defaultHomeWidgetOrder, homeWidgetOrder, hiddenHomeWidgets, isHomeWidgetEditMode)
                },
                onEnterEditMode = { enterHomeWidgetEditMode(isHomeWidgetEditMode) },
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
    }
}
