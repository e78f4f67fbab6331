/*
 * Renders the toolbar for widget edit mode inside a lazy list item, with 16 dp of side padding.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The toolbar shown while widgets are edited; its done button leaves edit mode.
 */
internal class HomeWidgetEditToolbarItem(
    private val isHomeWidgetEditMode: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            HomeWidgetEditToolbar(
                onDone = ExitHomeWidgetEditModeAction(isHomeWidgetEditMode),
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
    }
}
