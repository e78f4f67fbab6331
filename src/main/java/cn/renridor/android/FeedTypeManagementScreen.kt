/*
 * Shows the food type list with an add button and an inline editor card. All screen state lives in
 * remembered holders here and is shared by reference with the header, actions and list items, so
 * any of them can open or fill the editor. The list loads once per user. Confirming the editor
 * creates or updates a type, refetches the list on success, sets a message and closes the card.
 */
package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** 食物类型管理：系统内置与自定义的食物类型，添加、编辑、删除自定义的；编辑卡片显示在添加按钮下。 */
@Composable
internal fun FeedTypeManagementScreen(apiClient: RenriDorApiClient, currentUser: AppUser, onBack: () -> Unit) {
    // This scope survives recomposition. It runs the save coroutine started by the editor and is
    // also handed to the list content.
    val scope = rememberCoroutineScope()
    val isLoading = remember { mutableStateOf(false) }
    val feedTypes = remember { mutableStateOf(emptyList<FeedTypeItem>()) }
    val isSubmitting = remember { mutableStateOf(false) }
    val editingItem = remember { mutableStateOf<FeedTypeItem?>(null) }
    val name = remember { mutableStateOf("") }
    val selectedType = remember { mutableStateOf("") }
    val selectedUnit = remember { mutableStateOf("g") }
    val showEditor = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    // Each pair couples a type key with its display label. The same list goes to the editor and to
    // the list content.
    val typeOptions = remember {
        listOf("seed" to "谷物种子", "pellet" to "滋养丸", "fruit" to "水果", "vegetable" to "蔬菜", "nut" to "坚果", "supplement" to "营养补充", "other" to "其他")
    }
    // Keyed on the user id, so switching users reloads the list. isLoading is cleared after either
    // outcome, and a failure with no message shows "加载失败".
    LaunchedEffect(currentUser.id) {
        isLoading.value = true
        loadResult { apiClient.fetchFeedTypes(CompatibilityHeaders.from(currentUser)) }
            .onSuccess { feedTypes.value = it }
            .onFailure { message.value = it.message ?: "加载失败" }
        isLoading.value = false
    }
    // Routes the system back gesture to onBack instead of the default back handling.
    BackHandler(onBack = onBack)
    Surface(Modifier.fillMaxSize(), color = PkTheme.pageTop) {
        LazyColumn(Modifier.statusBarsPadding(), contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { FeedTypeManagementHeaderItem(onBack).invoke(this) }
            item { FeedTypeManagementActionsItem(isSubmitting, editingItem, name, selectedType, selectedUnit, showEditor, message).invoke(this) }
            // The editor is an extra lazy item that only exists while showEditor is true, placed
            // right after the actions item.
            if (showEditor.value) item {
                // Captured when the card composes. A null value means add mode, and it picks the
                // title, create versus update, and the success text.
                val editing = editingItem.value
                val close = { showEditor.value = false }
                GlassCard(Modifier.padding(horizontal = 16.dp)) {
                    FeedTypeEditorContent(
                        title = if (editing == null) "添加食物类型" else "编辑食物类型",
                        name = name.value,
                        onNameChange = { name.value = it },
                        selectedType = selectedType.value,
                        typeOptions = typeOptions,
                        onTypeChange = { selectedType.value = it },
                        selectedUnit = selectedUnit.value,
                        onUnitChange = { selectedUnit.value = it },
                        isSubmitting = isSubmitting.value,
                        onDismiss = close,
                        onConfirm = {
                            scope.launch {
                                // isSubmitting stays true for the whole request, so the editor can
                                // show it as busy until the request finishes.
                                isSubmitting.value = true
                                val headers = CompatibilityHeaders.from(currentUser)
                                loadResult {
                                    // Only the name is trimmed. The type and unit are sent as
                                    // currently selected.
                                    if (editing == null) apiClient.createFeedType(name.value.trim(), selectedType.value, selectedUnit.value, headers)
                                    else apiClient.updateFeedType(editing.id, name.value.trim(), selectedType.value, selectedUnit.value, headers)
                                }.onSuccess {
                                    message.value = if (editing == null) "添加成功" else "保存成功"
                                    // The list is refetched only after a successful save, with the
                                    // same headers. If the refetch fails, the old list stays and
                                    // the success message still shows.
                                    loadResult { apiClient.fetchFeedTypes(headers) }.onSuccess { feedTypes.value = it }
                                }.onFailure { message.value = it.message ?: "保存失败" }
                                // Both steps run after success and after failure alike, so the
                                // card always closes and any error is left in message.
                                isSubmitting.value = false
                                close()
                            }
                        },
                    ).invoke()
                }
            }
            // Receives the same state holders as the actions item, so the list and the actions
            // share the editor fields and the message.
            item {
                with(FeedTypeManagementItemContent(isLoading, feedTypes, typeOptions, scope, apiClient, currentUser, editingItem, name, selectedType, selectedUnit, showEditor, message)) {
                    Content()
                }
            }
        }
    }
}
