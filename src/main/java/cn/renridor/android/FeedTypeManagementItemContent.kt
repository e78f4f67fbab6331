/*
 * Renders the feed-type management list and its action area as lazy-list items, built from
 * MutableState holders that the caller passes in and shares. The content item shows a loading or
 * empty message, or one row per feed type with a divider between rows. Tapping a row fills the
 * editor state through feedTypeManagementOpenEditor. Deleting a row calls
 * feedTypeManagementDeleteFeedType with the same list, loading and message state. The actions item
 * opens the editor for a new entry and shows the current message. Neither class writes state
 * directly; every change goes through the helper functions it calls.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * All fields are shared state holders, so Content reflects their current values on each
 * recomposition and the helpers it calls update the same instances.
 */
internal class FeedTypeManagementItemContent(
    private val isLoading: MutableState<Boolean>,
    private val feedTypes: MutableState<List<FeedTypeItem>>,
    private val typeOptions: List<Pair<String, String>>,
    private val scope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val currentUser: AppUser,
    private val editingItem: MutableState<FeedTypeItem?>,
    private val name: MutableState<String>,
    private val selectedType: MutableState<String>,
    private val selectedUnit: MutableState<String>,
    private val showEditor: MutableState<Boolean>,
    private val message: MutableState<String?>
) {

    @Composable
    fun LazyItemScope.Content() {
        GlassCard(Modifier.padding(horizontal = 16.dp), cornerRadius = 14.dp) {
            when {
                // The loading text is shown only while the list is still empty, so a reload that
                // already has rows keeps those rows on screen instead.
                isLoading.value && feedTypes.value.isEmpty() -> Text(

                "正在加载...", color = PkTheme.secondaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium
                )

                // This branch is reached when loading is false and the list has no items.
                feedTypes.value.isEmpty() -> Text(

                "暂无数据", color = PkTheme.secondaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium
                )

                else -> Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Each row's onClick and onDelete lambdas capture that row's own item, so a
                    // tap or delete acts on exactly that entry.
                    feedTypes.value.forEachIndexed { index, item ->
                        FeedTypeManagementRow(
                            item = item,
                            typeLabel = feedTypeManagementLabel(item.type, typeOptions),
                            onClick = {
                                feedTypeManagementOpenEditor(editingItem, name, selectedType, selectedUnit, showEditor, item)
                            },
                            onDelete = {
                                feedTypeManagementDeleteFeedType(
                                    scope = scope,
                                    apiClient = apiClient,
                                    currentUser = currentUser,
                                    message = message,
                                    isLoading = isLoading,
                                    feedTypes = feedTypes,
                                    item = item
                                )
                            }
                        )
                        // This check draws dividers only between rows. For three items, indices 0
                        // and 1 pass the check and index 2 does not, so two dividers are drawn.
                        if (index < feedTypes.value.lastIndex) {
                            FeedTypeManagementDivider()
                        }
                    }
                }
            }
        }
    }
}

internal class FeedTypeManagementActionsItem(
    private val isSubmitting: MutableState<Boolean>,
    private val editingItem: MutableState<FeedTypeItem?>,
    private val name: MutableState<String>,
    private val selectedType: MutableState<String>,
    private val selectedUnit: MutableState<String>,
    private val showEditor: MutableState<Boolean>,
    private val message: MutableState<String?>,
) {
    @Composable
    fun invoke(p1: LazyItemScope) {
        Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The button is disabled while isSubmitting is true. Unlike the row tap, openEditor is
            // called here without an item.
            PrimaryButton("添加食物类型", enabled = !isSubmitting.value) {
                openEditor(editingItem, name, selectedType, selectedUnit, showEditor)
            }
            // A null message shows no text. Otherwise isManagementError picks PkTheme.sick for the
            // text colour, and any other message is shown in primaryGreen.
            message.value?.let { text ->
                Text(
                    text = text,
                    color = if (text.isManagementError()) PkTheme.sick else PkTheme.primaryGreen,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
