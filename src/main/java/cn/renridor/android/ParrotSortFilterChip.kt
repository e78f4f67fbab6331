/*
 * Shows a sort menu chip offering six fixed orderings and passes the picked one to onSortSelected.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ParrotSortFilterChip(
    selectedSort: String,
    onSortSelected: (String) -> Unit
) {
    // The chip is highlighted for every sort except "最新添加".
    ParrotFilterMenuChip(
        label = selectedSort,
        selected = selectedSort != "最新添加",
        options = listOf("名称 A-Z", "名称 Z-A", "年龄从小到大", "年龄从大到小", "最新添加", "体重排序"),
        onSelected = onSortSelected
    )
}
