/*
 * Draws the segmented control that switches between expense and income categories. The choice is
 * kept in a shared mutable state.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class TransactionCategoryTypeSelector(
    private val selectedType: MutableState<String>
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // Each pair maps a stored value to its label. Only "expense" or "income" is ever written
        // back to selectedType.
        SettingsSegmentedControl(
            options = listOf("expense" to "支出类别", "income" to "收入类别"),
            selectedValue = selectedType.value,
            modifier = Modifier.padding(horizontal = 16.dp),
            onValueChange = { selectedType.value = it }
        )
    }
}
