/*
 * Shows a text input for the parrot's name and writes every edit into shared state that the save
 * item reads.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

internal class EditParrotNameItem(
    private val name: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = scope.run {
        AppTextInput(
            label = "鹦鹉名称",
            value = name.value,
            placeholder = "例如 小绿",
            keyboardType = KeyboardType.Text,
            onValueChange = remember { { next -> name.value = next } },
        )
    }
}
