/*
 * Renders a parrot-edit overlay row whose text input reads and writes the shared acquisition date
 * state.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class EditParrotOverlayAcquisitionDateItem(
    private val acquisitionDate: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AppTextInput("\u5165\u4f4f\u65e5\u671f\uff08\u53ef\u9009\uff09", acquisitionDate.value, "yyyy-MM-dd", KeyboardType.Text) {
            // Caps input at 10 characters, the length of yyyy-MM-dd, so an eleventh keystroke is
            // dropped.
            acquisitionDate.value = it.take(10)
        }
    }
}
