package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Implements the lazy item content function type, so an instance can be passed straight to a lazy
 * list; the receiver arrives as scope.
 */
private class HomeWidgetEditToolbarItem(
    private val isHomeWidgetEditMode: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        with(scope) {
            HomeWidgetEditToolbar(
                onEnterEditMode = { enterHomeWidgetEditMode(isHomeWidgetEditMode) },
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
    }
}
