/*
 * Keeps a parrot's detail and its three record lists in state keyed by the parrot id, seeded from
 * a cache snapshot whose revision matches. Otherwise one effect loads them all. The same cache map
 * is rewritten after each load and each saved edit, and emptied for this parrot after a transfer.
 * Until the detail exists, the page and its delete dialog render a preview built from the summary,
 * and local flags switch the overlays on and off.
 */
package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * A parrot's page: the hero and the tabs card, showing the list's summary until the detail arrives. A
 * snapshot in [cache] saved at this [revision] is shown without loading; otherwise the detail and the
 * feeding, health and breeding records load at once, each section as it arrives. Hosts the edit overlay,
 * the transfer sheet and the delete confirmation; [onDeleted] follows a deletion or a transfer, [onChanged]
 * a saved edit.
 */
@Composable
internal fun ParrotDetailScreen(
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    revision: Int,
    summary: ParrotSummary,
    cache: MutableMap<Int, ParrotDetailSnapshot>,
    onBack: () -> Unit,
    onDeleted: () -> Unit,
    onChanged: () -> Unit,
    onAddRecord: (RecordDraftType) -> Unit,
    onOpenRecord: (RecordRoute) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // A snapshot is used only when its revision equals the current one: one saved at revision 3 is
    // ignored when the screen opens at revision 4. This is keyed only on summary.id, so a later
    // revision change is handled by the effect below rather than here.
    val cached = remember(summary.id) { cache[summary.id]?.takeIf { it.revision == revision } }
    // These four states are keyed on summary.id and reset for another parrot. The flags below use
    // plain remember and carry over.
    val detail = remember(summary.id) { mutableStateOf(cached?.detail) }
    val feeding = remember(summary.id) { mutableStateOf(cached?.feeding ?: ParrotDetailRecordState()) }
    val health = remember(summary.id) { mutableStateOf(cached?.health ?: ParrotDetailRecordState()) }
    val breeding = remember(summary.id) { mutableStateOf(cached?.breeding ?: ParrotDetailRecordState()) }
    val isLoading = remember { mutableStateOf(false) }
    val retryNonce = remember { mutableStateOf(0) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val showEditInfo = remember { mutableStateOf(false) }
    val showTransfer = remember { mutableStateOf(false) }
    val showDeleteConfirmation = remember { mutableStateOf(false) }
    val isDeleting = remember { mutableStateOf(false) }
    // Nothing is stored until the full detail has loaded, so a failed detail load leaves the cache
    // unchanged even if record lists arrived.
    val saveSnapshot = {
        detail.value?.let { cache[summary.id] = ParrotDetailSnapshot(it, feeding.value, health.value, breeding.value, System.currentTimeMillis(), revision) }
    }
    // The parrot, the revision and retryNonce are all keys, so changing retryNonce forces a
    // reload.
    LaunchedEffect(summary.id, revision, retryNonce.value) {
        // On the first run, a cache entry at this revision skips the network. Once retryNonce is
        // non-zero the check is bypassed, so a retry always reloads. This reads the map at run
        // time, not the value captured above.
        if (retryNonce.value == 0 && cache[summary.id]?.revision == revision) return@LaunchedEffect
        isLoading.value = true
        errorMessage.value = null
        // The error is cleared and each record state goes through refreshing() before the
        // requests, so a stale message does not linger.
        feeding.value = feeding.value.refreshing()
        health.value = health.value.refreshing()
        breeding.value = breeding.value.refreshing()
        val headers = CompatibilityHeaders.from(currentUser)
        // A failed detail load sets errorMessage, with a fixed fallback when the exception has no
        // message; each section callback writes only its own state.
        loadParrotDetailSections(
            loadDetail = { apiClient.fetchParrotDetail(summary.id, headers) },
            loadFeeding = { apiClient.fetchTypedRecords("feeding", summary.id, headers).items },
            loadHealth = { apiClient.fetchTypedRecords("health", summary.id, headers).items },
            loadBreeding = { apiClient.fetchTypedRecords("breeding", summary.id, headers).items },
            onDetail = { result -> result.onSuccess { detail.value = it }.onFailure { errorMessage.value = it.message ?: "详情加载失败" } },
            onFeeding = { feeding.value = feeding.value.completed(it) },
            onHealth = { health.value = health.value.completed(it) },
            onBreeding = { breeding.value = breeding.value.completed(it) },
        )
        isLoading.value = false
        saveSnapshot()
    }
    BackHandler(onBack = onBack)
    // Until the detail loads, the page renders from summary.toDetailPreview(), so the header and
    // hero appear at once.
    val loaded = detail.value ?: summary.toDetailPreview()
    LazyColumn(
        Modifier.fillMaxSize().background(PkTheme.pageTop).statusBarsPadding(),
        contentPadding = PaddingValues(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { SubpageHeader(loaded.name, "鹦鹉档案", onBack) }
        item { ParrotDetailHeroItem(loaded, showEditInfo, showTransfer, showDeleteConfirmation, onAddRecord, feeding, isDeleting, detail) }
        // While the delete dialog is open, the error appears inside the dialog instead of on the
        // page.
        errorMessage.value?.takeIf { !showDeleteConfirmation.value }?.let { message ->
            item { Text(message, Modifier.padding(horizontal = 20.dp), color = PkTheme.sick, fontSize = 13.sp) }
        }
        item { ParrotDetailTabsItem(loaded, retryNonce, onOpenRecord, detail, isLoading, feeding, health, breeding) }
    }

    val current = detail.value
    // The edit overlay and the transfer sheet need the full detail, so their flags have no effect
    // while only the preview exists.
    if (showEditInfo.value && current != null) {
        EditParrotOverlay(current, apiClient, currentUser, onDismiss = { showEditInfo.value = false }) { saved ->
            detail.value = saved
            showEditInfo.value = false
            // The edited detail is written to the cache before onChanged is called.
            saveSnapshot()
            onChanged()
        }
    }
    if (showTransfer.value && current != null) {
        ParrotTransferSheet(current, apiClient, currentUser, onDismiss = { showTransfer.value = false }) {
            showTransfer.value = false
            // The cache entry is removed before onDeleted, so a snapshot of the transferred parrot
            // is not reused for this id.
            cache.remove(summary.id)
            onDeleted()
        }
    }
    if (showDeleteConfirmation.value) {
        AlertDialog(
            onDismissRequest = { if (!isDeleting.value) showDeleteConfirmation.value = false },
            title = { Text("删除鹦鹉") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("确定删除「${loaded.name}」吗？它的记录会一并删除，且无法恢复。")
                    errorMessage.value?.let { Text(it, color = PkTheme.sick, fontSize = 13.sp) }
                }
            },
            confirmButton = {
                TextButton(enabled = !isDeleting.value, onClick = {
                    scope.launch {
                        // The delete runs in the screen's composition scope, so it is cancelled if
                        // the screen leaves composition.
                        deleteParrotAction(isDeleting, errorMessage, apiClient, summary.id, currentUser, cache, onDeleted, showDeleteConfirmation)
                    }
                }) { Text(if (isDeleting.value) "删除中..." else "确认删除", color = PkTheme.sick) }
            },
            dismissButton = {
                TextButton(enabled = !isDeleting.value, onClick = { showDeleteConfirmation.value = false }) { Text("取消", color = PkTheme.secondaryText) }
            },
            containerColor = Color.White,
        )
    }
}
