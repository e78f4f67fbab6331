/*
 * Renders the trend card for the selected period around the current reference date. Before
 * display, the stored trend points are passed through filledExpenseTrendItems together with that
 * period and date. The previous and next callbacks only replace the reference date. On the next
 * recomposition, the items and picker title are rebuilt from the new date.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * All three holders are shared with the caller, and this class writes only to the reference date.
 */
internal class ExpenseTrendItemContent(
    private val trendItemsState: MutableState<List<ExpenseTrendItem>>,
    private val selectedPeriodState: MutableState<ExpensePeriodFilter>,
    private val currentReferenceDateState: MutableState<LocalDate>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The filled items, the highlighted period and the picker title all come from the same
        // period and date values, so they cannot disagree within a single frame.
        // shiftedReferenceDate receives -1 or 1 and decides how far that step moves for the
        // selected period.
        ExpenseTrendCard(
            items = filledExpenseTrendItems(
                trendItemsState.value,
                selectedPeriodState.value,
                currentReferenceDateState.value
            ),
            selectedPeriod = selectedPeriodState.value,
            pickerTitle = selectedPeriodState.value.pickerTitle(
                reference = currentReferenceDateState.value
            ),
            // Moves the reference date one period back or forward.
            onPrevious = {
                currentReferenceDateState.value = selectedPeriodState.value.shiftedReferenceDate(
                    reference = currentReferenceDateState.value,
                    direction = -1
                )
            },
            onNext = {
                currentReferenceDateState.value = selectedPeriodState.value.shiftedReferenceDate(
                    reference = currentReferenceDateState.value,
                    direction = 1
                )
            },
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }
}
