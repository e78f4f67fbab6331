package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

private class SuccessRateItem(
    private val successRateText: MutableState<String>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The decimal keyboard allows values like 75.5; the text is stored unparsed, and no 0–100
        // range check is made here.
        EditRecordTextInput(
            label = "成功率(%)",
            value = successRateText.value,
            placeholder = "例如 75",
            keyboardType = KeyboardType.Decimal,
            onValueChange = { successRateText.value = it },
        )
    }
}
