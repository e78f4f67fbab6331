/*
 * Shows one pager page per RecordDraftType. Each page loads its summaries into a map shared by all
 * pages, then filters them in memory by the shared search text, the date range and one chip value.
 * The segmented control and openRecords both move the pager, and changing page resets the chip.
 * Breeding rows can open one of two confirmation dialogs. Both dialogs share isCompleting and pass
 * reloadNonce, a key of every page's load effect, to their actions.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * 鹦鹉页的快捷记录：喂食、健康、清洁、繁殖各一页，按时间、鹦鹉（繁殖为进展）和关键词筛选，点按打开记录；繁殖记录可结束
 * 繁殖、确认掏窝。
 * [openRecords] 翻到它的类型。每页在打开、[refreshNonce] 变化和完成一次操作后重新加载。
 */
@Composable
internal fun QuickRecordsPage(
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    refreshNonce: Int,
    openRecords: MutableState<RecordDraftType?>,
    onOpenRecord: (RecordRoute) -> Unit,
) {
    // The page count equals the number of record types, and throughout this file a page index
    // equals its type's ordinal.
    val quickPager = rememberPagerState { RecordDraftType.entries.size }
    val scope = rememberCoroutineScope()
    val searchText = remember { mutableStateOf("") }
    val startDate = remember { mutableStateOf<LocalDate?>(null) }
    val endDate = remember { mutableStateOf<LocalDate?>(null) }
    // One chip value serves all pages. It resets to 全部 on every page change, so a chip chosen on
    // one type never filters another.
    val chipFilter = remember { mutableStateOf("全部") }
    // Each dialog shows while its pending record is non-null.
    val completingRecord = remember { mutableStateOf<RecentRecordSummary?>(null) }
    val removingNestRecord = remember { mutableStateOf<RecentRecordSummary?>(null) }
    // Shared by both dialogs. While it is true, neither dialog accepts dismissal.
    val isCompleting = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val reloadNonce = remember { mutableStateOf(0) }
    // Recreated when the user changes, so one user's summaries never show for another. A missing
    // entry means that type has not loaded yet.
    val summaries = remember(currentUser.id) { mutableStateMapOf<RecordDraftType, List<RecentRecordSummary>>() }
    // Read on each recomposition, and the date filters are computed relative to it.
    val today = LocalDate.now()
    LaunchedEffect(quickPager.currentPage) { chipFilter.value = "全部" }
    // Handles a one-shot request: it jumps to the type's page, then sets the state to null. That
    // restarts the effect once with null, which does nothing.
    LaunchedEffect(openRecords.value) {
        openRecords.value?.let { quickPager.scrollToPage(it.ordinal) }
        openRecords.value = null
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The highlighted segment follows the pager's current page. Picking one maps the name back
        // through valueOf and scrolls to that ordinal.
        SettingsSegmentedControl(
            options = RecordDraftType.entries.map { it.name to it.title },
            selectedValue = RecordDraftType.entries[quickPager.currentPage].name,
            modifier = Modifier.padding(horizontal = 16.dp),
        ) { name -> scope.launch { scrollQuickPagerToPage(quickPager, RecordDraftType.valueOf(name).ordinal) } }
        Column(Modifier.padding(horizontal = 16.dp)) {
            AddRecordMiniTextInput("搜索", searchText.value, "按鹦鹉、内容或备注搜索") { searchText.value = it }
        }
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The highlighted date chip is derived, not stored. A filter matches when there is no
            // end date and the start equals today minus (days - 1); a filter with null days
            // matches a null start. For example, days 7 gives a start of today minus 6, which
            // covers seven days including today. With no match, All is shown.
            val dateFilter = QuickRecordDateFilter.entries.firstOrNull { filter ->
                endDate.value == null && startDate.value == filter.days?.let { today.minusDays(it - 1) }
            } ?: QuickRecordDateFilter.All
            quickRecordDateFilterListItems(dateFilter) { filter ->
                startDate.value = filter.days?.let { today.minusDays(it - 1) }
                endDate.value = null
            }
        }
        HorizontalPager(quickPager, Modifier.weight(1f)) { page ->
            val type = RecordDraftType.entries[page]
            // Reloads whenever the user, the page's type, refreshNonce or reloadNonce changes.
            // Pages are composed lazily, so each one loads when it is first composed.
            LaunchedEffect(currentUser.id, type, refreshNonce, reloadNonce.value) {
                // Success caches the list and clears the shared error. Failure keeps any earlier
                // list for this type and sets the error, which then shows on every page.
                loadResult { fetchRecordSummaries(apiClient, type, currentUser) }
                    .onSuccess { summaries[type] = it; errorMessage.value = null }
                    .onFailure { errorMessage.value = it.message ?: "加载失败" }
            }
            val loaded = summaries[type]
            // Breeding uses fixed status chips. Other types build chips from the distinct text
            // before " · " in each subtitle; for example, subtitles A · x, A · y and B · z give
            // 全部, A and B.
            val chips = if (type == RecordDraftType.Breeding) listOf("全部", "进行中", "待掏窝", "已结束")
            else listOf("全部") + loaded.orEmpty().map { it.subtitle.substringBefore(" · ") }.distinct()
            val search = searchText.value.trim()
            // A record is shown only when every test passes. Its day is the first 10 characters of
            // time parsed as an ISO date; an unparseable time fails any set date bound but passes
            // when no bound is set. The search is case-insensitive over the title and subtitle. A
            // chip that is not a status chip compares against the subtitle prefix.
            val shown = loaded.orEmpty().filter { record ->
                val day = runCatching { LocalDate.parse(record.time.take(10)) }.getOrNull()
                (search.isEmpty() || record.title.contains(search, true) || record.subtitle.contains(search, true)) &&
                    (startDate.value?.let { start -> day != null && !day.isBefore(start) } ?: true) &&
                    (endDate.value?.let { end -> day != null && !day.isAfter(end) } ?: true) &&
                    when (chipFilter.value) {
                        "全部" -> true
                        "进行中" -> record.completedDate == null
                        "待掏窝" -> record.expectedNestRemovalDate != null && record.nestRemovalCompletedDate == null
                        "已结束" -> record.completedDate != null
                        else -> record.subtitle.substringBefore(" · ") == chipFilter.value
                    }
            }
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = MainTabContentBottomPadding), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item {
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(chips.size, itemContent = chipFilterItemContent(chips, chipFilter.value) { chipFilter.value = it })
                    }
                }
                // The error sits above the records, so cached data still shows below a failed
                // reload.
                if (errorMessage.value != null) item { with(RecordErrorTextItem(errorMessage)) { invoke() } }
                when {
                    // Null means this type has not loaded yet, so after a failed first load the
                    // page keeps the loading text under the error. An empty list means the load
                    // found nothing, and an empty shown list means the filters hid everything.
                    loaded == null -> item { Text("正在加载记录...", Modifier.padding(horizontal = 20.dp), color = PkTheme.secondaryText, fontSize = 14.sp) }
                    loaded.isEmpty() -> item { Text("暂无${type.title}记录", Modifier.padding(horizontal = 20.dp), color = PkTheme.secondaryText, fontSize = 14.sp) }
                    shown.isEmpty() -> item { with(QuickRecordsEmptyItem(searchText, startDate, endDate, chipFilter)) { Content() } }
                    else -> items(shown, key = { it.id }) { record ->
                        QuickRecordRow(record, OpenRecordAction(onOpenRecord, record), CompleteRecordAction(record, completingRecord), RemoveRecordAction(record, removingNestRecord))
                    }
                }
            }
        }
    }
    // The completion button receives the same pending state, isCompleting, reloadNonce and error
    // state as the nest-removal call below.
    completingRecord.value?.let { record ->
        QuickRecordsConfirmDialog("结束繁殖", "确定结束「${record.subtitle}」这一窝的繁殖吗？", isCompleting, completingRecord) {
            QuickRecordsCompletionButton(scope, apiClient, currentUser, isCompleting, completingRecord, reloadNonce, errorMessage)
        }
    }
    removingNestRecord.value?.let { record ->
        QuickRecordsConfirmDialog("确认掏窝", "确认已为「${record.subtitle}」掏窝吗？", isCompleting, removingNestRecord) {
            /**
             * isCompleting is set before the launch, so the button disables at once.
             * removeNestRecord is handed the pending state, reloadNonce, the error state and
             * isCompleting.
             */
            TextButton(enabled = !isCompleting.value, onClick = {
                isCompleting.value = true
                scope.launch { removeNestRecord(apiClient, record, currentUser, removingNestRecord, reloadNonce, errorMessage, isCompleting) }
            }) { Text("确定", color = PkTheme.primaryGreen) }
        }
    }
}

/** 快捷记录的确认框；请求进行中不能关闭。 */
@Composable
private fun QuickRecordsConfirmDialog(
    title: String, text: String, isCompleting: MutableState<Boolean>, pending: MutableState<RecentRecordSummary?>, confirmButton: @Composable () -> Unit,
) {
    // Only onDismissRequest checks isCompleting here. The cancel button is built separately by
    // QuickRecordsCancelButton from the same two states.
    AlertDialog(
        onDismissRequest = { if (!isCompleting.value) pending.value = null },
        confirmButton = confirmButton,
        dismissButton = { QuickRecordsCancelButton(isCompleting, pending) },
        title = { Text(title) },
        text = { Text(text) },
        containerColor = Color.White,
    )
}

/** 一条快捷记录：标题、时间和摘要；未结束的繁殖记录带“结束繁殖”，待掏窝的带“确认掏窝”。 */
@Composable
private fun QuickRecordRow(record: RecentRecordSummary, onOpen: () -> Unit, onComplete: () -> Unit, onRemoveNest: () -> Unit) {
    // The whole card opens the record. The pill buttons inside are separate click targets.
    GlassCard(Modifier.padding(horizontal = 16.dp).appClickable(onClick = onOpen), cornerRadius = 14.dp, contentPadding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(record.title, Modifier.weight(1f), color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // Turns an ISO-like timestamp into display form: T becomes a space and the text is cut
            // to 16 characters, so yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm.
            Text(record.time.replace('T', ' ').take(16), color = PkTheme.hintText, fontSize = 12.sp)
        }
        Text(record.subtitle, color = PkTheme.secondaryText, fontSize = 13.sp)
        // Only rows whose type string is exactly "breeding" get the reminder and the status pills.
        if (record.type == "breeding") {
            record.nestRemovalReminderText?.takeIf { record.nestRemovalCompletedDate == null }?.let { Text(it, color = PkTheme.warningOrange, fontSize = 12.sp) }
            Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                record.completedDate?.let { StatusPill("已于 $it 结束", PkTheme.unknownBackground, PkTheme.secondaryText) }
                record.nestRemovalCompletedDate?.let { StatusPill("已掏窝 $it", PkTheme.unknownBackground, PkTheme.secondaryText) }
                // Both buttons can show at once for a breeding that is still running and awaiting
                // nest removal. A finished breeding can still show 确认掏窝.
                if (record.expectedNestRemovalDate != null && record.nestRemovalCompletedDate == null) {
                    StatusPillButton("确认掏窝", onRemoveNest)
                }
                if (record.completedDate == null) StatusPillButton("结束繁殖", onComplete)
            }
        }
    }
}

/**
 * A text-only action in primary green. Because appClickable comes before padding, the padded area
 * is part of the tap target.
 */
@Composable
private fun StatusPillButton(text: String, onClick: () -> Unit) {
    Text(
        text,
        Modifier.appClickable(onClick = onClick).padding(horizontal = 10.dp, vertical = 6.dp),
        color = PkTheme.primaryGreen, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
    )
}
