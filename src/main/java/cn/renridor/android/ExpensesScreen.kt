/*
 * Builds the expense management page. One LaunchedEffect fetches the summary, transactions, trend
 * and parrots for the chosen period, type filter and reference date. The transactions are then
 * narrowed locally by category and search text. Adding or editing replaces the list with
 * AddExpenseOverlay, and deleting goes through a confirm dialog. After a save, reloadNonce is
 * bumped to rerun the load and onChanged is called. deleteExpenseItem receives the same
 * reloadNonce and onChanged. All state is kept in remembered MutableStates that the item helpers
 * read and write.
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * 收支管理：所选区间的收支汇总与趋势，按收支类型从云端取记录，再按搜索和类别在本地筛选；记一笔、
 * 编辑、确认后删除。每次变动后重新加载并调用 [onChanged]。
 */
@Composable
internal fun ExpensesScreen(apiClient: RenriDorApiClient, currentUser: AppUser, onBack: () -> Unit, onChanged: () -> Unit) {
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val summary = remember { mutableStateOf(ExpenseSummaryPayload(0.0, 0.0, 0.0)) }
    val trendItems = remember { mutableStateOf(emptyList<ExpenseTrendItem>()) }
    val transactions = remember { mutableStateOf(emptyList<ExpenseTransactionItem>()) }
    val parrots = remember { mutableStateOf(emptyList<ParrotSummary>()) }
    val hasLoaded = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val searchText = remember { mutableStateOf("") }
    val selectedFilter = remember { mutableStateOf(ExpenseRecordFilter.All) }
    val selectedCategoryID = remember { mutableStateOf<String?>(null) }
    val selectedPeriod = remember { mutableStateOf(ExpensePeriodFilter.Month) }
    val currentReferenceDate = remember { mutableStateOf(LocalDate.now()) }
    val pendingEdit = remember { mutableStateOf<ExpenseTransactionItem?>(null) }
    val pendingDelete = remember { mutableStateOf<ExpenseTransactionItem?>(null) }
    val isDeleting = remember { mutableStateOf(false) }
    // reloadNonce carries no data. Incrementing it only changes an effect key, so the load runs
    // again with the same filters.
    val reloadNonce = remember { mutableStateOf(0) }
    val isAdding = remember { mutableStateOf(false) }
    // The overlay counts as open while adding or while an item is pending edit. Both the back
    // handler and the body branch on this value.
    val overlayOpen = isAdding.value || pendingEdit.value != null
    val closeOverlay = { isAdding.value = false; pendingEdit.value = null }

    // The effect restarts, cancelling any running load, whenever the user, reload counter, type
    // filter, period or reference date changes. Search text and category are not keys, because
    // they only filter data already loaded.
    LaunchedEffect(currentUser.id, reloadNonce.value, selectedFilter.value, selectedPeriod.value, currentReferenceDate.value) {
        isLoading.value = true
        val headers = CompatibilityHeaders.from(currentUser)
        val period = selectedPeriod.value
        // range bounds the summary and the transactions. The trend uses a separately computed
        // trendRange from the same period and reference date.
        val range = period.dateRange(currentReferenceDate.value)
        val trendRange = period.trendDateRange(currentReferenceDate.value)
        // The four fetches run one after another inside one loadResult. On failure, the previous
        // data stays and only errorMessage is set, with "加载失败" when the exception has no message.
        loadResult {
            ExpenseScreenPayload(
                summary = apiClient.fetchExpenseSummary(headers, range.start, range.endExclusive),
                transactions = apiClient.fetchExpenseTransactions(headers, selectedFilter.value.requestValue, range.start, range.endExclusive).items,
                trend = apiClient.fetchExpenseTrend(headers, period.trendPeriod, trendRange.start, trendRange.endExclusive),
                parrots = apiClient.fetchParrots(headers = headers),
            )
        }.onSuccess { payload ->
            summary.value = payload.summary
            transactions.value = payload.transactions
            trendItems.value = payload.trend
            parrots.value = payload.parrots
            // hasLoaded turns true only after the first success and never resets. The empty-list
            // text uses it to tell first loading apart from no records.
            hasLoaded.value = true
            errorMessage.value = null
        }.onFailure { errorMessage.value = it.message ?: "加载失败" }
        // isLoading is cleared after either outcome.
        isLoading.value = false
    }

    // Back closes the overlay first, and leaves the screen only when no overlay is open.
    BackHandler { if (overlayOpen) closeOverlay() else onBack() }
    val search = searchText.value.trim()
    // Example: with search "cage" and no category, an item whose description contains "Cage" is
    // kept, since case is ignored. A null field never matches. The category test compares the raw
    // item.category with the selected id.
    val displayedExpenses = transactions.value.filter { item ->
        (selectedCategoryID.value == null || item.category == selectedCategoryID.value) &&
            (search.isEmpty() || listOf(item.description, item.categoryText, item.parrotName, item.ringNumber)
                .any { it?.contains(search, ignoreCase = true) == true })
    }
    Box(Modifier.fillMaxSize().background(PkTheme.pageTop).statusBarsPadding().pointerInput(Unit) { detectTapGestures { } }) {
        if (overlayOpen) {
            // The trailing lambda runs after a save. It closes the overlay, bumps reloadNonce to
            // refetch, and calls onChanged.
            AddExpenseOverlay(apiClient, currentUser, pendingEdit.value, parrots.value, onDismiss = closeOverlay) {
                closeOverlay()
                reloadNonce.value += 1
                onChanged()
            }
        } else LazyColumn(
            state = listState,
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { SubpageHeader("收支管理", "记录鹦鹉相关的收入与支出", onBack) }
            item {
                SettingsSegmentedControl(
                    options = ExpensePeriodFilter.entries.map { it.name to it.title },
                    selectedValue = selectedPeriod.value.name,
                    modifier = Modifier.padding(horizontal = 16.dp),
                ) {
                    // Changing the period also resets the reference date to today, so the new
                    // period opens on the current span.
                    selectedPeriod.value = ExpensePeriodFilter.valueOf(it)
                    currentReferenceDate.value = LocalDate.now()
                }
            }
            item { with(ExpenseSummaryRow(summary)) { invoke() } }
            item { with(ExpenseTrendItemContent(trendItems, selectedPeriod, currentReferenceDate)) { invoke() } }
            item { PrimaryButton("记一笔", Modifier.padding(horizontal = 16.dp)) { isAdding.value = true } }
            item {
                with(
                    ExpenseRecordsToolbarItem(
                        displayedExpenses, hasLoaded, searchText, selectedFilter, selectedCategoryID, selectedPeriod,
                        errorMessage, currentReferenceDate,
                    ),
                ) { invoke() }
            }
            errorMessage.value?.let { message ->
                item { Text(message, Modifier.padding(horizontal = 16.dp), color = PkTheme.sick, fontSize = 13.sp) }
            }
            // For an empty filtered list, the loading text shows only before the first successful
            // load and only while a load runs. Otherwise it says there are no records, including
            // after a failed first load.
            if (displayedExpenses.isEmpty()) {
                item {
                    Text(
                        if (!hasLoaded.value && isLoading.value) "正在加载..." else "暂无收支记录",
                        Modifier.padding(horizontal = 32.dp, vertical = 16.dp),
                        color = PkTheme.secondaryText,
                        fontSize = 14.sp,
                    )
                }
            }
            // Rows are keyed by id, so each row keeps its identity when filtering or a reload
            // moves it.
            items(displayedExpenses.size, key = { displayedExpenses[it].id }) { index ->
                ExpenseItemContent(displayedExpenses, pendingEdit, pendingDelete).invoke(this, index)
            }
        }
    }
    // The dialog shows whenever pendingDelete is set. Its LaunchedEffect clears errorMessage once
    // per target, so the text starts as the confirmation. Any later errorMessage then replaces
    // that text.
    pendingDelete.value?.let { target ->
        LaunchedEffect(target) { errorMessage.value = null }
        // Dismissing and both buttons are blocked while isDeleting is true, so the dialog cannot
        // be closed during a delete.
        AlertDialog(
            onDismissRequest = { if (!isDeleting.value) pendingDelete.value = null },
            title = { Text("删除记录") },
            text = { Text(errorMessage.value ?: "确定删除这条${target.type}记录（${currencyText(target.amount)}）吗？删除后不可恢复。") },
            confirmButton = {
                TextButton(enabled = !isDeleting.value, onClick = {
                    scope.launch {
                        // deleteExpenseItem is given the state holders and callbacks it can
                        // update. It runs in the screen's remembered scope, which is cancelled
                        // when the screen leaves composition.
                        deleteExpenseItem(isDeleting, errorMessage, target, apiClient, target.actualID, currentUser, onChanged, pendingDelete, reloadNonce)
                    }
                }) { Text("确认删除", color = PkTheme.sick) }
            },
            dismissButton = { TextButton(enabled = !isDeleting.value, onClick = { pendingDelete.value = null }) { Text("取消") } },
        )
    }
}
