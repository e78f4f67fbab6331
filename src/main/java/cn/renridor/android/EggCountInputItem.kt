/*
 * Shows a number-keyboard text field in a lazy list row, backed by a string state the caller owns.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class EggCountInputItem(
  private val eggCountText: MutableState<String>,
) {
  @Composable
fun LazyItemScope.invoke() {
    AppTextInput(
      label = "产蛋数量",
      value = eggCountText.value,
      placeholder = "例如 4",
      keyboardType = KeyboardType.Number,
      onValueChange = { eggCountText.value = it },
    )
  }
}
