/*
 * Renders a parrot-edit overlay row that binds a free-text input to the shared color state.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class EditParrotOverlayColorItem(
    private val color: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AppTextInput("\u7fbd\u8272\uff08\u53ef\u9009\uff09", color.value, "\u4f8b\u5982 \u7eff\u8272\u3001\u84dd\u767d\u3001\u9ec4\u5316", KeyboardType.Text) {
            // Stored exactly as typed, with no length cap, unlike the date rows.
            color.value = it
        }
    }
}
