/*
 * Renders a parrot-edit overlay row whose text input reads and writes the shared birth date state.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class EditParrotOverlayBirthDateItem(
    private val birthDate: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AppTextInput("\u51fa\u751f\u65e5\u671f\uff08\u53ef\u9009\uff09", birthDate.value, "yyyy-MM-dd", KeyboardType.Text) {
            // Truncates to 10 characters to match yyyy-MM-dd, but nothing here checks the format,
            // so partial dates are stored too.
            birthDate.value = it.take(10)
        }
    }
}
