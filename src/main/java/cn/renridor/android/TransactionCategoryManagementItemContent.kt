/*
 * Shows the transaction categories inside a glass card as a grid of three cells per row, with a
 * placeholder text while the first load runs or when the list is empty. The caller owns the state
 * holders, and every cell's delete action hands them to deleteCategory along with that cell's
 * category.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun TransactionCategoryManagementItemContent(
    isLoading: MutableState<Boolean>,
    categories: MutableState<List<TransactionCategoryItem>>,
    scope: CoroutineScope,
    apiClient: RenriDorApiClient,
    currentUser: AppUser?,
    message: MutableState<String?>,
    selectedType: MutableState<String>
) {
    GlassCard(
        modifier = Modifier.padding(horizontal = 16.dp),
        cornerRadius = 14.dp
    ) {
        // The loading text appears only while nothing is loaded yet, so a reload with categories
        // already present keeps the grid on screen.
        if (isLoading.value && categories.value.isEmpty())
            Text("正在加载...", color = PkTheme.secondaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        else if (categories.value.isEmpty())
            Text("暂无数据", color = PkTheme.secondaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        else {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // chunked(3) cuts, for example, seven categories into rows of 3, 3 and 1, and the
                // last row is padded with spacers below.
                categories.value.chunked(3).forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        row.forEach { category ->
                            val deleteCategoryClick =
                                remember(scope, apiClient, currentUser, category) {
                                    {
                                        deleteCategory(
                                            scope,
                                            apiClient,
                                            currentUser,
                                            message,
                                            isLoading,
                                            selectedType,
                                            categories,
                                            category
                                        )
                                    }
                                }
                            TransactionCategoryCell(
                                item = category,
                                modifier = Modifier.weight(1f),
                                onDelete = deleteCategoryClick
                            )
                        }
                        // Fill the last row so every cell keeps the same width
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}
