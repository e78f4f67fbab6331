/*
 * Renders one lazy-list row whose text field mirrors a caller-owned string state, so every edit
 * becomes visible to whoever holds that state.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class ChickCountItem(
    private val chickCountText: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        AppTextInput(
            label = "雏鸟数量",
            value = chickCountText.value,
            placeholder = "例如 2",
            keyboardType = KeyboardType.Number,
            onValueChange = { chickCountText.value = it },
        )
    }
}
