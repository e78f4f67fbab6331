/*
 * Stores each edit in amountText exactly as typed; the decimal keyboard suggests digits, but
 * nothing here filters the text.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

/** 金额输入（元）。 */
@Composable
internal fun AddExpenseAmountInput(amountText: MutableState<String>) {
    AppTextInput("金额（元）", amountText.value, "请输入金额", KeyboardType.Decimal) { amountText.value = it }
}
