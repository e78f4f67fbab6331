/*
 * Shows total income and total expense side by side as two cards of equal width. Both figures come
 * from one shared summary holder and pass through currencyText on every recomposition, so
 * replacing the holder's value updates both cards together.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Only the whole summary value is observed, so a new payload must be assigned for the cards to
 * refresh.
 */
internal class ExpenseSummaryRow(
    private val summaryState: MutableState<ExpenseSummaryPayload>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both cards use weight(1f), so they split the space left after the 12 dp gap. In a
            // 360 dp row with 16 dp padding on each side, each card gets (328 − 12) / 2 = 158 dp.
            ExpenseSummaryCard(
                title = "总收入",
                value = currencyText(summaryState.value.totalIncome),
                iconKind = ExpenseSummaryIconKind.Income,
                accentColor = Color(0xFF16A34A),
                containerColor = Color(0xFFDCFCE7),
                modifier = Modifier.weight(1f)
            )
            ExpenseSummaryCard(
                title = "总支出",
                value = currencyText(summaryState.value.totalExpense),
                iconKind = ExpenseSummaryIconKind.Expense,
                accentColor = Color(0xFF7C3AED),
                containerColor = Color(0xFFEDE9FE),
                modifier = Modifier.weight(1f)
            )
        }
    }
}
