/*
 * Draws the header of the expense record list: a record count with an optional clear-all link, a
 * search box, an all/expense/income segmented control and a row of category chips. It holds no
 * state; every value comes in as a parameter and every change goes out through a callback. The
 * chips depend on filter, because the type filter decides which kind is passed to
 * transactionCategoryChoices.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 收支记录工具栏：记录数、搜索、收支筛选和类别筛选；有筛选时可一键清除。 */
@Composable
internal fun ExpenseRecordsToolbar(
    recordCount: Int,
    searchText: String,
    filter: ExpenseRecordFilter,
    selectedCategoryID: String?,
    hasActiveFilter: Boolean,
    onSearchChange: (String) -> Unit,
    onSearchClear: () -> Unit,
    onFilterChange: (ExpenseRecordFilter) -> Unit,
    onCategoryChange: (String?) -> Unit,
    onClearAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    GlassCard(modifier) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("收支记录", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("  共${recordCount}条", color = PkTheme.secondaryText, fontSize = 13.sp)
            Spacer(Modifier.weight(1f))
            // The clear link appears only when the caller reports an active filter.
            if (hasActiveFilter) {
                Text("清除筛选", Modifier.appClickable(onClick = onClearAll), color = PkTheme.primaryGreen, fontSize = 13.sp)
            }
        }
        // The clear icon is supplied only while searchText is non-empty. Tapping it calls
        // onSearchClear, not onSearchChange.
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchChange,
            modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
            placeholder = { Text("搜索说明、类别或鹦鹉", color = PkTheme.hintText, fontSize = 14.sp) },
            trailingIcon = if (searchText.isEmpty()) null else {
                { Text("✕", Modifier.appClickable(onClick = onSearchClear).padding(8.dp), color = PkTheme.secondaryText) }
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = PkTheme.primaryGreen, unfocusedBorderColor = PkTheme.border),
        )
        // Options are keyed by enum name, and the selected name is turned back into an enum with
        // valueOf. The keys and valueOf must therefore use the same ExpenseRecordFilter names.
        SettingsSegmentedControl(
            options = ExpenseRecordFilter.entries.map { it.name to it.title },
            selectedValue = filter.name,
            onValueChange = { onFilterChange(ExpenseRecordFilter.valueOf(it)) },
        )
        // All maps to a null kind for transactionCategoryChoices. Expense and Income map to their
        // matching ExpenseEntryKind.
        val kind = when (filter) {
            ExpenseRecordFilter.All -> null
            ExpenseRecordFilter.Expense -> ExpenseEntryKind.Expense
            ExpenseRecordFilter.Income -> ExpenseEntryKind.Income
        }
        // A null id is put first as the all-categories choice, so picking that chip sends null to
        // onCategoryChange.
        val choices = listOf<Pair<String?, String>>(null to "全部类别") + transactionCategoryChoices(kind).map { it.id to it.title }
        val titles = choices.map { it.second }
        LazyRow(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Chips are matched by title, not id. The selected title comes from the first choice
            // whose id equals selectedCategoryID, or "" if none matches, so no chip is
            // highlighted. A tap looks up the first choice with the tapped title, so two
            // categories with the same title both resolve to the first one's id.
            items(
                titles.size,
                itemContent = chipFilterItemContent(titles, choices.firstOrNull { it.first == selectedCategoryID }?.second.orEmpty()) { title ->
                    onCategoryChange(choices.first { it.second == title }.first)
                },
            )
        }
    }
}
