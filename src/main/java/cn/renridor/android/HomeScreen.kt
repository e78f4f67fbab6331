/*
 * Draws the Home tab: a row of mode tabs tied to a horizontal pager, an edit button, a
 * notification bell with its unread count, and the notification panel. One load effect is keyed on
 * the user id, refreshNonce and a local reload nonce. It returns early while the cache is fresh;
 * otherwise it loads parrots and recent records first and, only when that succeeds, loads each
 * further section into the shared HomeSessionCache before stamping the refresh. A second effect
 * asks for location once per session, then fetches weather under its own freshness stamp. Widget
 * order and the hidden set come from HomeWidgetLayoutStore and are saved back on each change.
 */
package cn.renridor.android

import android.Manifest
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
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
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * The Home tab: the HomeMode pages in a pager under their tabs, the widget edit button and the
 * notification bell. Its data lives in [cache], loaded again when the user, [refreshNonce] or a
 * retry changes and the cache is not fresh; the widget layout is kept in HomeWidgetLayoutStore.
 */
@Composable
internal fun HomeScreen(
    client: RenriDorApiClient,
    user: AppUser?,
    cache: HomeSessionCache,
    refreshNonce: Int,
    onOpenRoute: (String) -> Unit,
    onOpenAllParrots: () -> Unit,
    onOpenExpenses: () -> Unit,
    onAddParrot: () -> Unit,
    onOpenParrot: (ParrotSummary) -> Unit,
    onPairingCalculator: () -> Unit,
    onOpenDevices: () -> Unit,
    onAddRecord: (RecordDraftType) -> Unit,
    onOpenRecords: (RecordDraftType) -> Unit,
    onOpenCareGuide: () -> Unit,
    onOpenWikiHome: () -> Unit,
    onOpenIncubation: () -> Unit,
    onOpenRecord: (RecordRoute) -> Unit,
) {
    val context = LocalContext.current
    // The scope belongs to this composition, so coroutines started from taps below are cancelled
    // when HomeScreen leaves it.
    val coroutineScope = rememberCoroutineScope()
    // This uses plain remember, so after the activity is recreated the loading flag starts at
    // false. The error, reload nonce and edit mode below use rememberSaveable and keep their
    // values.
    val isLoadingHomeData = remember { mutableStateOf(false) }
    val errorMessage = rememberSaveable { mutableStateOf<String?>(null) }
    // Both load effects list this nonce as a key, so any new value restarts them. The freshness
    // checks inside can still return before any request is made.
    val homeReloadNonce = rememberSaveable { mutableStateOf(0) }
    val isHomeWidgetEditMode = rememberSaveable { mutableStateOf(false) }
    // The layout is read from HomeWidgetLayoutStore only when these states are first remembered.
    // Later edits live in the states, and the effect below writes them back.
    val homeWidgetOrder = remember { mutableStateOf(HomeWidgetLayoutStore.order(context)) }
    val hiddenHomeWidgets = remember { mutableStateOf(HomeWidgetLayoutStore.hidden(context)) }
    val showNotifications = remember { mutableStateOf(false) }
    // The permission callback bumps this value. Because it is a key of the weather effect, each
    // bump reruns that effect.
    val weatherPermissionNonce = remember { mutableStateOf(0) }
    // The pager has one page per HomeMode entry and opens on the cached mode's ordinal, so with
    // the second entry cached it starts on page 1.
    val pagerState = rememberPagerState(initialPage = cache.mode.value.ordinal) { HomeMode.entries.size }

    // Each change of the current page is emitted to a ModeCollector built on cache.mode. Keying
    // the effect on the pager state keeps one collector for the pager's lifetime.
    LaunchedEffect(pagerState) { snapshotFlow { pagerState.currentPage }.collect(ModeCollector(cache.mode)) }
    // This runs on the first composition too, writing back the layout just read. It runs again
    // whenever either state gets a new value.
    LaunchedEffect(homeWidgetOrder.value, hiddenHomeWidgets.value) {
        HomeWidgetLayoutStore.save(context, homeWidgetOrder.value, hiddenHomeWidgets.value)
    }
    // A change to any key cancels a running load and starts over. homeReloadNonce, which is also
    // handed to the page content, restarts it without a new refreshNonce.
    LaunchedEffect(user?.id, refreshNonce, homeReloadNonce.value) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form, so the freshness check and markSuccess
        // compare days as plain strings.
        val today = LocalDate.now().toString()
        // elapsedRealtime counts from boot and does not move when the wall clock is changed.
        // Returning here leaves the loading flag and the error as they were.
        if (cache.refresh.isFresh(refreshNonce, today, SystemClock.elapsedRealtime())) return@LaunchedEffect
        val headers = CompatibilityHeaders.from(user)
        // The flag is set and the error cleared before any request, so placeholders show the
        // loading text during the load rather than the failure text.
        isLoadingHomeData.value = true
        errorMessage.value = null
        // The core load yields parrots and recent records as one pair. hasLoadedHomeData becomes
        // true only on this success.
        loadResult { loadCoreResult(client, headers) }
            .onSuccess { (parrots, recentRecords) ->
                cache.parrots.value = parrots
                cache.recentRecords.value = recentRecords
                cache.hasLoadedHomeData.value = true
            }
            .onFailure { errorMessage.value = "首页加载失败：${it.message ?: "网络错误"}" }
        // The other sections and the refresh stamp need the core load to have succeeded. After a
        // failure nothing is stamped, so the next key change loads again.
        if (errorMessage.value == null) {
            // Each section below is loaded and checked on its own, and a failed one writes
            // nothing, keeping what the cache held. A count of 3 becomes "3 次".
            loadResult { countFeedingRecords(client, headers, today) }.onSuccess { cache.todayFeedingText.value = "$it 次" }
            loadResult { fetchExpenseSummaryLatest(client, headers) }.onSuccess {
                cache.monthlyIncomeText.value = currencyText(it.totalIncome)
                cache.monthlyExpenseText.value = currencyText(it.totalExpense)
            }
            loadResult { countIncubatingEggs(client, headers) }.onSuccess { cache.incubatingEggCount.value = it }
            loadResult { loadTodayChecklist(client, headers) }.onSuccess {
                cache.checklistItems.value = it
                // Assigning the old set plus a name stores a new set, which is what the state
                // notices; a name already present changes nothing. Only the checklist and supplies
                // sections are recorded.
                cache.loadedHomeSections.value += "今日任务"
            }
            loadResult { loadShopProducts(client, headers) }.onSuccess {
                cache.supplyProducts.value = it.products
                cache.supplyConfigured.value = it.hasConfiguredProduct
                cache.loadedHomeSections.value += "物资"
            }
            loadResult { loadWeightTrends(client, headers) }.onSuccess { cache.weightTrends.value = it }
            loadResult { loadWikiArticles(client, headers) }.onSuccess { cache.wikiArticles.value = it }
            // Histories are fetched one entity after another, and only for states whose error is
            // not true. A failed history becomes an empty list, and duplicate entityIds keep the
            // last one. On failure the earlier states stay and only the message changes.
            loadResult { loadHomeAssistantStates(client, headers) }
                .onSuccess { states ->
                    cache.smartHomeStates.value = states
                    // A success clears a message left by an earlier failure.
                    cache.smartHomeErrorMessage.value = null
                    cache.smartHomeHistoryByEntity.value = states.filter { it.error != true }
                        .associate { it.entityId to loadResult { loadHistoryValues(client, it, headers) }.getOrDefault(emptyList()) }
                }
                .onFailure { cache.smartHomeErrorMessage.value = "智能家居加载失败：${it.message ?: "网络错误"}" }
            // Notifications are refreshed only for a signed-in user, and the result is not
            // checked.
            if (user != null) loadResult { refreshHomeNotifications(context, client, user, cache.homeNotifications) }
            // This is reached whenever the core load succeeded, even if sections above failed.
            // Those sections then wait for the next stale or forced reload.
            cache.refresh.markSuccess(refreshNonce, today, SystemClock.elapsedRealtime())
        }
        // The flag is cleared after success and failure alike.
        isLoadingHomeData.value = false
    }

    // Either fine or coarse location counts as granted in the check below.
    val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    // The answer itself is not read. Bumping the nonce reruns the weather effect, which then
    // checks the permissions again.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        weatherPermissionNonce.value += 1
    }
    LaunchedEffect(user?.id, refreshNonce, homeReloadNonce.value, weatherPermissionNonce.value) {
        val granted = locationPermissions.any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        // The permission is asked for once a session; its answer runs this again.
        if (!granted && !cache.hasRequestedWeatherLocationPermission.value) {
            // The flag is set before launching, so the rerun after the answer does not ask again.
            // After a refusal, that rerun goes on to the fetch with whatever
            // requestWeatherLocation supplies.
            cache.hasRequestedWeatherLocationPermission.value = true
            permissionLauncher.launch(locationPermissions)
            // Nothing is fetched until the answer arrives and the bumped nonce reruns this effect.
            return@LaunchedEffect
        }
        val today = LocalDate.now().toString()
        // Weather has its own stamp, so it can be fresh while the rest of the home data is stale,
        // or the other way round.
        if (cache.weatherRefresh.isFresh(refreshNonce, today, SystemClock.elapsedRealtime())) return@LaunchedEffect
        loadResult { homeFetchWeather(client, CompatibilityHeaders.from(user), requestWeatherLocation(context), null) }
            .onSuccess {
                cache.currentWeather.value = it
                cache.weatherRefresh.markSuccess(refreshNonce, today, SystemClock.elapsedRealtime())
            }
            .onFailure { cache.currentWeather.value = CurrentWeatherPayload("天气", null, "暂不可用", null) }
    }

    // Hidden widgets drop out, and the rest keep their saved order.
    val visibleHomeWidgets = homeWidgetOrder.value.filterNot { it in hiddenHomeWidgets.value }
    // A full-width widget stands alone; the others go two to a row in order.
    val homeWidgetRows = mutableListOf<MutableList<HomeWidgetID>>()
    // With F full width, the order A, B, F, C gives rows [A, B], [F], [C]. C starts a new row
    // because the last row holds a full-width widget.
    visibleHomeWidgets.forEach { widget ->
        val last = homeWidgetRows.lastOrNull()
        if (!widget.isFullWidth && last != null && last.size == 1 && !last[0].isFullWidth) last += widget
        else homeWidgetRows += mutableListOf(widget)
    }
    // Any parrot whose health text is neither "健康" nor "未知" becomes an alert titled with its name
    // and health, in the sick colour.
    val healthAlerts = cache.parrots.value.filter { it.displayHealth !in listOf("健康", "未知") }
        .map { HomeHealthAlertItem(title = "${it.name} · ${it.displayHealth}", subtitle = it.displaySpecies, tint = PkTheme.sick) }
    // This is rebuilt on every composition. Most fields pass the MutableState itself, so pages
    // read current values when they draw. availableHomeWidgets is the hidden widgets in saved
    // order.
    val pageContent = HomeScreenPageContent(
        cache = cache,
        hasLoadedHomeData = cache.hasLoadedHomeData,
        currentUser = user,
        parrots = cache.parrots,
        incubatingEggCount = cache.incubatingEggCount,
        currentWeather = cache.currentWeather,
        visibleHomeWidgets = visibleHomeWidgets,
        defaultHomeWidgetOrder = HomeWidgetID.entries,
        homeWidgetRows = homeWidgetRows,
        onOpenAllParrots = onOpenAllParrots,
        todayFeedingText = cache.todayFeedingText,
        onAddRecord = onAddRecord,
        monthlyIncomeText = cache.monthlyIncomeText,
        onOpenExpenses = onOpenExpenses,
        monthlyExpenseText = cache.monthlyExpenseText,
        loadedHomeSections = cache.loadedHomeSections,
        weightTrends = cache.weightTrends,
        selectedHomeWeightParrotID = cache.selectedHomeWeightParrotID,
        wikiArticles = cache.wikiArticles,
        coroutineScope = coroutineScope,
        apiClient = client,
        context = context,
        smartHomeStates = cache.smartHomeStates,
        smartHomeHistoryByEntity = cache.smartHomeHistoryByEntity,
        smartHomeErrorMessage = cache.smartHomeErrorMessage,
        availableHomeWidgets = homeWidgetOrder.value.filter { it in hiddenHomeWidgets.value },
        onOpenParrot = onOpenParrot,
        onOpenRecords = onOpenRecords,
        onAddParrot = onAddParrot,
        onPairingCalculator = onPairingCalculator,
        onOpenDevices = onOpenDevices,
        onOpenCareGuide = onOpenCareGuide,
        onOpenWikiHome = onOpenWikiHome,
        onOpenIncubation = onOpenIncubation,
        recentActivityRecords = cache.recentRecords.value.flattened(),
        onOpenRecord = onOpenRecord,
        healthAlerts = healthAlerts,
        checklistItems = cache.checklistItems,
        supplyProducts = cache.supplyProducts,
        supplyConfigured = cache.supplyConfigured,
        isLoadingHomeData = isLoadingHomeData,
        errorMessage = errorMessage,
        homeReloadNonce = homeReloadNonce,
        isHomeWidgetEditMode = isHomeWidgetEditMode,
        homeWidgetOrder = homeWidgetOrder,
        hiddenHomeWidgets = hiddenHomeWidgets,
    )

    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A tab is selected when the current page equals its mode's ordinal. Tapping animates
            // the pager there, and the collector above then passes the new page on to cache.mode.
            HomeMode.entries.forEach { mode ->
                val selected = pagerState.currentPage == mode.ordinal
                Text(
                    mode.title,
                    color = if (selected) Color.White else PkTheme.secondaryText,
                    fontSize = 14.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    modifier = Modifier.clip(RoundedCornerShape(16.dp))
                        .background(if (selected) PkTheme.primaryGreen else Color.White)
                        .appClickable { coroutineScope.launch { pagerState.animateScrollToPage(mode.ordinal) } }
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                )
            }
            Spacer(Modifier.weight(1f))
            // The edit entry shows only on the Overview page and hides while edit mode is on.
            // HomeWidgetEditModeEntry is given the edit-mode state as the click action.
            if (pagerState.currentPage == HomeMode.Overview.ordinal && !isHomeWidgetEditMode.value) {
                Text("编辑", color = PkTheme.primaryGreen, fontSize = 14.sp, modifier = Modifier.appClickable(onClick = HomeWidgetEditModeEntry(isHomeWidgetEditMode)))
            }
            // With 3 unread the label reads "通知 3" in the sick colour; with none it is plain "通知".
            val unread = cache.homeNotifications.value.count { it.unread }
            Row(Modifier.appClickable { showNotifications.value = true }, horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                Image(painterResource(R.drawable.notification_3_line), contentDescription = null, modifier = Modifier.size(22.dp))
                Text(if (unread > 0) "通知 $unread" else "通知", color = if (unread > 0) PkTheme.sick else PkTheme.secondaryText, fontSize = 13.sp)
            }
        }
        // weight(1f) gives the pager all the height left under the tab row, and each page index is
        // drawn by the page content's invoke.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { page ->
            with(pageContent) { invoke(page) }
        }
    }
    if (showNotifications.value) {
        // Each action stores the list returned by persistHomeNotifications. A tapped item is
        // marked read, calls homeDismissItem only for a negative id and a signed-in user, then
        // opens its route or else shows a toast. Mark-all clears every unread flag, and clear
        // empties the list; each starts its client call only with a user.
        HomeNotificationPanel(
            items = cache.homeNotifications.value,
            onItemTap = { item ->
                cache.homeNotifications.value = persistHomeNotifications(
                    context, cache.homeNotifications.value.map { if (it.id == item.id) it.copy(unread = false) else it },
                )
                if (item.id < 0 && user != null) coroutineScope.launch { homeDismissItem(client, user, item) }
                item.route?.let(onOpenRoute) ?: homeShowItemToast(context, item)
            },
            onMarkAllRead = {
                cache.homeNotifications.value = persistHomeNotifications(context, cache.homeNotifications.value.map { it.copy(unread = false) })
                if (user != null) coroutineScope.launch { homeMarkInboxOne(client, user) }
            },
            onClear = {
                cache.homeNotifications.value = persistHomeNotifications(context, emptyList())
                if (user != null) coroutineScope.launch { homeMarkInboxTwo(client, user) }
            },
            onDismiss = { showNotifications.value = false },
        )
    }
}

/**
 * These one-line helpers each return the current value of the state they are given.
 */
internal fun `HomeScreen$lambda$324`(parrots: MutableState<List<ParrotSummary>>): List<ParrotSummary> = parrots.value

internal fun `HomeScreen$lambda$338`(incubatingEggCount: MutableState<Int?>): Int? = incubatingEggCount.value

internal fun `HomeScreen$lambda$340`(checklistItems: MutableState<List<TodayChecklistItem>>): List<TodayChecklistItem> = checklistItems.value

internal fun `HomeScreen$lambda$342`(supplyProducts: MutableState<List<SupplyProduct>>): List<SupplyProduct> = supplyProducts.value

internal fun `HomeScreen$lambda$344`(supplyConfigured: MutableState<Boolean>): Boolean = supplyConfigured.value

internal fun `HomeScreen$lambda$354`(currentWeather: MutableState<CurrentWeatherPayload>): CurrentWeatherPayload = currentWeather.value

internal fun `HomeScreen$lambda$361`(errorMessage: MutableState<String?>): String? = errorMessage.value

internal fun `HomeScreen$lambda$364`(homeReloadNonce: MutableState<Int>): Int = homeReloadNonce.value

/**
 * This stores a new value; given HomeScreen's reload nonce, that restarts both load effects.
 */
internal fun `HomeScreen$lambda$365`(homeReloadNonce: MutableState<Int>, value: Int) {
    homeReloadNonce.value = value
}

internal fun `HomeScreen$lambda$367`(isLoadingHomeData: MutableState<Boolean>): Boolean = isLoadingHomeData.value

internal fun `HomeScreen$lambda$371`(loadedHomeSections: MutableState<Set<String>>): Set<String> = loadedHomeSections.value

/**
 * Setting false brings the edit entry back to the tab row while the Overview page shows.
 */
internal fun `HomeScreen$exitHomeWidgetEditMode`(isHomeWidgetEditMode: MutableState<Boolean>) {
    isHomeWidgetEditMode.value = false
}

/** A section's card until its data is in: loading while the home loads, else the failure. */
@Composable
internal fun `HomeScreen$HomeSectionPlaceholder`(isLoadingHomeData: MutableState<Boolean>, title: String, modifier: Modifier) {
    // The loading flag is read during composition, so the text switches from loading to the
    // failure wording as soon as the load sets it false.
    GlassCard(modifier) {
        Text(title, color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Text(
            if (isLoadingHomeData.value) "正在加载…" else "暂时无法加载，请稍后重试",
            color = PkTheme.secondaryText,
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}
