/*
 * Builds the Parrots tab as a two-page pager: page 0 is the filtered parrot list, page 1 the
 * quick-records page. The list starts from the cache's parrots and is replaced by loadParrotsPage
 * whenever the user, the shell's refreshNonce or the local retry counter changes. A failed load
 * keeps the previous list and shows the error with a retry link. Filter choices are saved label
 * strings passed to filteredForHub, and the species choices are taken from the loaded list itself.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch

/**
 * The Parrots tab: a pager of the parrot list (sort, species and status filters over the shell's
 * parrots, as a table) and the quick records page, which [openRecords] opens at its type. The list loads through the shell's cache, again
 * when [refreshNonce] changes and, from the server, on retry.
 */
@Composable
internal fun ParrotsHubScreen(
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    refreshNonce: Int,
    cache: MainTabSessionCache,
    openRecords: MutableState<RecordDraftType?>,
    onAddParrot: () -> Unit,
    onOpenParrot: (ParrotSummary) -> Unit,
    onOpenRecord: (RecordRoute) -> Unit,
) {
    // The page count is fixed at 2, and the segmented control below uses the page index as its
    // value.
    val pager = rememberPagerState { 2 }
    val scope = rememberCoroutineScope()
    // Keyed on the user id, so switching users resets the list to what the cache holds until the
    // effect reloads. Null means nothing has loaded yet and shows the loading text.
    val parrots = remember(currentUser.id) { mutableStateOf(cache.parrots) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Bumped by the retry link. Because it is a key of the load effect, each bump reruns the load,
    // and the state itself is handed to loadParrotsPage.
    val reloadNonce = rememberSaveable { mutableStateOf(0) }
    // The three filters survive configuration changes and hold the displayed labels directly. The
    // defaults are newest-added sort and the "all" labels 全部品种 and 全部状态.
    val selectedSort = rememberSaveable { mutableStateOf("最新添加") }
    val selectedSpecies = rememberSaveable { mutableStateOf("全部品种") }
    val selectedStatus = rememberSaveable { mutableStateOf("全部状态") }
    // The pager moves only for a non-null type; setting openRecords back to null leaves the
    // current page as it is. Setting the same type again does not restart the effect.
    LaunchedEffect(openRecords.value) { if (openRecords.value != null) pager.scrollToPage(1) }
    LaunchedEffect(currentUser.id, refreshNonce, reloadNonce.value) {
        try {
            // A successful load also clears any earlier error.
            parrots.value = loadParrotsPage(cache, apiClient, currentUser, refreshNonce, reloadNonce)
            errorMessage.value = null
        } catch (error: Exception) {
            // A cancelled load (a key changed or the screen left) must propagate, so
            // CancellationException is rethrown instead of being shown. Any other exception keeps
            // the old list and shows its message, or 加载失败 when it has none.
            if (error is CancellationException) throw error
            errorMessage.value = error.message ?: "加载失败"
        }
    }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 16.dp, top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("我的鹦鹉", Modifier.weight(1f), color = PkTheme.primaryText, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text(
                "+ 添加鹦鹉",
                Modifier.background(PkTheme.primaryGreen, RoundedCornerShape(50)).appClickable(onClick = onAddParrot)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
        }
        // The segment value is the page index as a string. Pager scrolling suspends, so the chosen
        // page is handed to scrollParrotsHubToPage inside a coroutine.
        SettingsSegmentedControl(
            options = listOf("0" to "鹦鹉档案", "1" to "快捷记录"),
            selectedValue = pager.currentPage.toString(),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        ) { page -> scope.launch { scrollParrotsHubToPage(pager, page.toInt()) } }
        // weight(1f) gives the pager the height left below the title row and the segmented
        // control.
        HorizontalPager(pager, Modifier.weight(1f)) { page ->
            if (page == 0) {
                // Read once here so that the species options, the filtered result and the empty
                // checks all see the same list.
                val loaded = parrots.value
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = MainTabContentBottomPadding),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item {
                        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            item { ParrotSortFilterChip(selectedSort.value) { selectedSort.value = it } }
                            item {
                                // The choices are the distinct display species of the loaded list
                                // in first-seen order, placed after 全部品种; while loading, only that
                                // entry is offered. A selected species is not reset when a reload
                                // no longer contains it.
                                val species = listOf("全部品种") + loaded.orEmpty().map { it.displaySpecies }.distinct()
                                ParrotSpeciesFilterChip(selectedSpecies.value, species) { selectedSpecies.value = it }
                            }
                            item { ParrotStatusFilterChip(selectedStatus.value) { selectedStatus.value = it } }
                        }
                    }
                    // The error row sits above the results, so after a failed reload the previous
                    // parrots still show below it.
                    errorMessage.value?.let { message ->
                        item {
                            Row(Modifier.padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(message, Modifier.weight(1f), color = PkTheme.sick, fontSize = 13.sp)
                                Text("重试", Modifier.appClickable { reloadNonce.value += 1 }.padding(8.dp), color = PkTheme.primaryGreen, fontSize = 13.sp)
                            }
                        }
                    }
                    // Null while loading. The when below checks loaded first, so shown is only
                    // read once a list exists.
                    val shown = loaded?.filteredForHub(selectedSort.value, selectedSpecies.value, selectedStatus.value)
                    item {
                        // The order of cases matters: an account with no parrots gets the add
                        // prompt even when filters are set, and only a non-empty list that filters
                        // down to nothing gets the no-match text.
                        when {
                            loaded == null -> Text("正在加载鹦鹉...", Modifier.padding(horizontal = 20.dp), color = PkTheme.secondaryText, fontSize = 14.sp)
                            loaded.isEmpty() -> GlassCard(Modifier.padding(horizontal = 16.dp)) {
                                Text("还没有鹦鹉档案", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                                Text("添加第一只鹦鹉，开始记录它的日常", Modifier.padding(top = 4.dp, bottom = 12.dp), color = PkTheme.secondaryText, fontSize = 13.sp)
                                PrimaryButton("添加鹦鹉", onClick = onAddParrot)
                            }
                            shown.isNullOrEmpty() -> Text("没有符合筛选条件的鹦鹉", Modifier.padding(horizontal = 20.dp), color = PkTheme.secondaryText, fontSize = 14.sp)
                            else -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                // The count is of the filtered rows; for example, 12 parrots with
                                // a species filter matching 3 shows 共 3 只.
                                Text("共 ${shown.size} 只", Modifier.padding(horizontal = 20.dp), color = PkTheme.secondaryText, fontSize = 13.sp)
                                ParrotTable(shown, onOpenParrot)
                            }
                        }
                    }
                }
            } else {
                // Receives the same openRecords state that moved the pager here, along with the
                // shell's refreshNonce.
                QuickRecordsPage(apiClient, currentUser, refreshNonce, openRecords, onOpenRecord)
            }
        }
    }
}
