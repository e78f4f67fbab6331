/*
 * Shows a decimal-keyboard success rate field that writes each edit into the caller's text state.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

/**
 * 繁殖成功率输入框
 */
@Composable
internal fun SuccessRateInput(
  successRateText: MutableState<String>,
) {
  // The text is stored unparsed, and no 0–100 range is enforced here.
  AddRecordMiniTextInput(
    "成功率 (%)",
    successRateText.value,
    "请输入繁殖成功率",
    KeyboardType.Decimal,
    onValueChange = remember { { successRateText.value = it } },
  )
}
