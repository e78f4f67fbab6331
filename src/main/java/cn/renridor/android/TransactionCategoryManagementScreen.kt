/*
 * Keeps all screen state in remembered holders and hands them to the list items, which read and
 * write the same objects. A keyed effect reloads the category list whenever the user id or
 * selected type changes. An overlay for adding a category posts the new name and then refetches
 * that type's list. The overlay is drawn inside this Box rather than in a dialog window.
 */
package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** 收支类别管理：按支出/收入列出类别，添加自定义类别，删除自定义类别。 */
@Composable
internal fun TransactionCategoryManagementScreen(apiClient: RenriDorApiClient, currentUser: AppUser?, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val selectedType = remember { mutableStateOf("expense") }
    val categories = remember { mutableStateOf(emptyList<TransactionCategoryItem>()) }
    val isLoading = remember { mutableStateOf(false) }
    val isSubmitting = remember { mutableStateOf(false) }
    val newCategoryName = remember { mutableStateOf("") }
    val showAddDialog = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    // A key change cancels the earlier load and starts a new one. The list is cleared first, so
    // one type's categories never sit under the other type's tab while the next load runs.
    LaunchedEffect(currentUser?.id, selectedType.value) {
        val type = selectedType.value
        categories.value = emptyList()
        isLoading.value = true
        loadResult { apiClient.fetchTransactionCategories(type, CompatibilityHeaders.from(currentUser)) }
            .onSuccess { categories.value = it }
            .onFailure { message.value = it.message ?: "加载失败" }
        // isLoading is reset after either outcome. A failure leaves the list empty and shows only
        // the message.
        isLoading.value = false
    }
    BackHandler(onBack = onBack)
    Box(Modifier.fillMaxSize()) {
        LazyColumn(contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { TransactionCategoryHeader(onBack).invoke(this) }
            item { TransactionCategoryTypeSelector(selectedType).invoke(this) }
            item { TransactionCategoryManagementItem(isSubmitting, newCategoryName, showAddDialog, message) }
            item { TransactionCategoryManagementItemContent(isLoading, categories, scope, apiClient, currentUser, message, selectedType) }
        }
        if (showAddDialog.value) {
            // The title and the create request both use this captured type.
            val type = selectedType.value
            val close = { showAddDialog.value = false }
            // Drawn over the page in the page's window: a dialog's window would give its text
            // field the initial focus.
            Box(
                Modifier.fillMaxSize().background(Color(0x66000000)).pointerInput(Unit) { detectTapGestures { if (!isSubmitting.value) close() } },
                contentAlignment = Alignment.Center,
            ) {
                // The empty tap detector consumes taps on the card itself, so they do not reach
                // the scrim's detector and close the overlay. Taps on the scrim close it only when
                // no submit is running.
                Box(Modifier.padding(24.dp).background(Color.White, RoundedCornerShape(20.dp)).pointerInput(Unit) { detectTapGestures { } }) {
                    Box(Modifier.padding(20.dp)) {
                        ManagementTextDialogContent(
                            title = if (type == "income") "添加收入类别" else "添加支出类别",
                            placeholder = "请输入类别名称",
                            value = newCategoryName.value,
                            onChange = { newCategoryName.value = it },
                            isSubmitting = isSubmitting.value,
                            onDismiss = close,
                        ) {
                            scope.launch {
                                isSubmitting.value = true
                                val headers = CompatibilityHeaders.from(currentUser)
                                loadResult {
                                    // Only the sent name is trimmed. The text in the field stays
                                    // as typed.
                                    apiClient.createTransactionCategory(newCategoryName.value.trim(), type, headers)
                                }.onSuccess {
                                    message.value = "添加成功"
                                    // The refetch reuses the captured type and headers, and
                                    // applies its result only if that type is still selected, so a
                                    // late answer cannot replace another tab's list. A failed
                                    // refetch is ignored.
                                    loadResult { apiClient.fetchTransactionCategories(type, headers) }
                                        .onSuccess { if (selectedType.value == type) categories.value = it }
                                }.onFailure { message.value = it.message ?: "添加失败" }
                                isSubmitting.value = false
                                // The overlay closes after success or failure alike. The typed
                                // name is not cleared here.
                                close()
                            }
                        }
                    }
                }
            }
        }
    }
}
