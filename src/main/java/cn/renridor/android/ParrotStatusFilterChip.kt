/*
 * Shows a status menu chip with five fixed options, including the reset choice "全部状态".
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ParrotStatusFilterChip(
    selectedStatus: String,
    onStatusSelected: (String) -> Unit
) {
    // The reset choice shows the generic label "状态" instead of its own text and leaves the chip
    // unhighlighted.
    ParrotFilterMenuChip(
        label = if (selectedStatus == "全部状态") "状态" else selectedStatus,
        selected = selectedStatus != "全部状态",
        options = listOf("全部状态", "健康", "生病", "恢复中", "观察中"),
        onSelected = onStatusSelected
    )
}
