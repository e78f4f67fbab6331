/*
 * Shows the amount of a record being edited as a decimal-keyboard text input tied to state the
 * caller holds.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun LazyItemScope.EditRecordAmountField(amountText: MutableState<String>) {
    // Each change stores the typed string as is, with no parsing.
    AppTextInput(
        label = "分量",
        value = amountText.value,
        placeholder = "例如 12.5",
        keyboardType = KeyboardType.Decimal,
        onValueChange = { value -> amountText.value = value },
    )
}
