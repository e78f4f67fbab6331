/*
 * Shows a number-keyboard text field that writes each edit into the caller's chick count state.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun ChickCountInput(
  chickCountText: MutableState<String>,
) {
  // The input stays raw text; nothing here parses or validates it.
  AddRecordMiniTextInput(
    "幼鸟数量",
    chickCountText.value,
    "请输入成功孵化的幼鸟数量",
    KeyboardType.Number,
    onValueChange = remember { { chickCountText.value = it } },
  )
}
