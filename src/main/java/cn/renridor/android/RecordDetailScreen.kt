package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * 一条记录的详情与操作记录；繁殖记录可确认拆除鸟窝。可编辑（EditRecordOverlay）和删除（确认后），繁殖记录的
 * 修改与删除需要会员。先显示缓存的详情，再从服务端刷新。
 */
@Composable
internal fun RecordDetailScreen(apiClient: RenriDorApiClient, currentUser: AppUser, route: RecordRoute, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val cacheKey = remember(currentUser, route) {
        Triple(PageOwner(apiClient, currentUser.id, currentUser.userMode, currentUser.currentTeamId), route.type, route.id)
    }
    val detail = remember(cacheKey) { mutableStateOf(recordDetailCache[cacheKey]) }
    val operations = remember(cacheKey) { mutableStateOf(emptyList<RecordOperationItem>()) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val removingNest = remember { mutableStateOf(false) }
    val showNestRemovalConfirm = remember { mutableStateOf(false) }
    val showDeleteConfirmation = remember { mutableStateOf(false) }
    val isDeleting = remember { mutableStateOf(false) }
    val showMembershipPrompt = remember { mutableStateOf(false) }
    val isEditing = remember { mutableStateOf(false) }
    LaunchedEffect(cacheKey) {
        loadResult { fetchRecordDetailFor(apiClient, route, CompatibilityHeaders.from(currentUser)) }
            .onSuccess { detail.value = it; errorMessage.value = null }
            .onFailure { errorMessage.value = it.message ?: "加载失败" }
        loadRecordOperations(apiClient, route, currentUser, operations)
    }
    SideEffect { detail.value?.let { recordDetailCache[cacheKey] = it } }
    BackHandler { if (isEditing.value) isEditing.value = false else onBack() }
    val loaded = detail.value
    if (isEditing.value && loaded != null) {
        EditRecordOverlay(apiClient, currentUser, loaded, onDismiss = { isEditing.value = false }, onMembershipRequired = { showMembershipPrompt.value = true }) { updated ->
            detail.value = updated
            isEditing.value = false
            scope.launch {
                loadResult { fetchRecordOperationsFor(apiClient, route, CompatibilityHeaders.from(currentUser)) }.onSuccess { operations.value = it }
            }
        }
    } else Surface(Modifier.fillMaxSize(), color = PkTheme.pageTop) {
        LazyColumn(Modifier.statusBarsPadding(), contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { SubpageHeader("记录详情", RecordDraftType.entries.firstOrNull { it.name.lowercase() == route.type }?.let { "${it.title}记录" }.orEmpty(), onBack) }
            if (loaded == null) {
                item {
                    if (errorMessage.value != null) with(RecordDetailErrorItem(errorMessage)) { invoke() }
                    else Text("正在加载记录...", Modifier.padding(horizontal = 20.dp), color = PkTheme.secondaryText, fontSize = 14.sp)
                }
            } else {
                item { with(RecordMiniProgramItem(loaded)) { invoke() } }
                if (loaded.type == "breeding" && loaded.expectedNestRemovalDate != null && loaded.nestRemovalCompletedDate == null) {
                    item { with(RecordNestRemovalButton(removingNest, showNestRemovalConfirm)) { invoke() } }
                }
                if (errorMessage.value != null) item { with(RecordErrorTextItem(errorMessage)) { invoke() } }
                item {
                    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        PrimaryButton("编辑记录") { errorMessage.value = null; isEditing.value = true }
                        OutlineActionButton("删除记录") { errorMessage.value = null; showDeleteConfirmation.value = true }
                    }
                }
                item { with(RecordOperationsItem(operations)) { invoke() } }
            }
        }
    }
    if (showNestRemovalConfirm.value) {
        AlertDialog(
            onDismissRequest = { if (!removingNest.value) showNestRemovalConfirm.value = false },
            confirmButton = { RecordNestRemovalAction(scope, currentUser, apiClient, route, detail, operations, removingNest, errorMessage, showNestRemovalConfirm)() },
            dismissButton = { TextButton(enabled = !removingNest.value, onClick = { showNestRemovalConfirm.value = false }) { Text("取消") } },
            title = { Text("拆除鸟窝") },
            text = { Text("确认这窝雏鸟已离巢，可以拆除鸟窝了吗？") },
            containerColor = Color.White,
        )
    }
    if (showDeleteConfirmation.value) {
        AlertDialog(
            onDismissRequest = { if (!isDeleting.value) showDeleteConfirmation.value = false },
            confirmButton = {
                TextButton(enabled = !isDeleting.value, onClick = {
                    scope.launch {
                        deleteRecordAction(isDeleting, errorMessage, apiClient, route, currentUser, cacheKey, onBack, showDeleteConfirmation, showMembershipPrompt)
                    }
                }) { Text("删除", color = PkTheme.sick) }
            },
            dismissButton = { TextButton(enabled = !isDeleting.value, onClick = { showDeleteConfirmation.value = false }) { Text("取消") } },
            title = { Text("删除记录") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("删除后无法恢复，确定删除这条记录吗？")
                    errorMessage.value?.let { Text(it, color = PkTheme.sick, fontSize = 13.sp) }
                }
            },
            containerColor = Color.White,
        )
    }
    // Other records ask for membership only for the photos an edit uploads.
    RecordMembershipPrompt(
        showMembershipPrompt,
        if (route.type == "breeding") "繁殖记录是会员功能，开通会员后即可修改或删除。" else "上传记录照片是会员功能，开通会员后即可上传；也可以去掉照片后保存。",
    )
}
