/*
 * Shows the fixed title and subtitle header for the pairing calculator and forwards the caller's
 * back callback unchanged.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlin.Unit

internal class PairingCalculatorHeaderItem(
    private val onBack: () -> Unit
) {

    @Composable
    fun LazyItemScope.Content() {
        SubpageHeader("鹦鹉配对计算器", "已确认类型的遗传预测", onBack = onBack)
    }

}
