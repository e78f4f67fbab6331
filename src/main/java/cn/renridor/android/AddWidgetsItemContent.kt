/*
 * Renders the add-widgets section as a lazy list item. The available IDs go straight to
 * HomeAddWidgetsSection, and picking one runs addHomeWidget on the shared order and hidden-set
 * states through AddHomeWidgetReference.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AddWidgetsItemContent(
    private val availableHomeWidgets: List<HomeWidgetID>,
    private val homeWidgetOrder: MutableState<List<HomeWidgetID>>,
    private val hiddenHomeWidgets: MutableState<Set<HomeWidgetID>>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val modifier = Modifier.padding(horizontal = 16.dp)
        // Remembered without keys, so the reference and its bound invoke are built once and keep
        // the states seen on first composition.
        val onAdd = remember { AddHomeWidgetReference(homeWidgetOrder, hiddenHomeWidgets)::invoke }
        HomeAddWidgetsSection(
            availableHomeWidgets = availableHomeWidgets,
            modifier = modifier,
            onAdd = onAdd,
        )
    }
}
