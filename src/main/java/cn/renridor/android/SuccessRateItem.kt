/*
 * Binds a text field with a decimal keyboard in a lazy-list row to the caller's success-rate
 * string, writing each edit back unchanged.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class SuccessRateItem(
    private val successRateText: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        AppTextInput(
            label = "成功率(%)",
            value = successRateText.value,
            placeholder = "例如 75",
            keyboardType = KeyboardType.Decimal,
            onValueChange = { successRateText.value = it },
        )
    }
}
