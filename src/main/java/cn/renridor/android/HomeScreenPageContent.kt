/*
 * Renders one page of the home screen's pager as a vertical lazy list, picking its items from the
 * loading state, the error state and the home mode tied to the page index. HomeScreenPageContent
 * holds the screen's shared state holders and callbacks. Its invoke extension reads them during
 * composition and hands them to per-section item classes, each invoked inside its own lazy item.
 * The scroll position of each page comes from the session cache by page index. The shown code
 * reads state values here only to decide which items to emit, and reading them in composition
 * makes the page recompose when they change.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState parameters are read when the page composes, so their changes show up on
 * recomposition. The plain lists (visible, available and row widgets, recent records, health
 * alerts) are fixed when the instance is built, so a change to them needs a new instance.
 */
internal class HomeScreenPageContent(
    private val cache: HomeSessionCache,
    private val hasLoadedHomeData: MutableState<Boolean>,
    private val currentUser: AppUser?,
    private val parrots: MutableState<List<ParrotSummary>>,
    private val incubatingEggCount: MutableState<Int?>,
    private val currentWeather: MutableState<CurrentWeatherPayload>,
    private val visibleHomeWidgets: List<HomeWidgetID>,
    private val defaultHomeWidgetOrder: List<HomeWidgetID>,
    private val homeWidgetRows: List<List<HomeWidgetID>>,
    private val onOpenAllParrots: () -> Unit,
    private val todayFeedingText: MutableState<String>,
    private val onAddRecord: (RecordDraftType) -> Unit,
    private val monthlyIncomeText: MutableState<String>,
    private val onOpenExpenses: () -> Unit,
    private val monthlyExpenseText: MutableState<String>,
    private val loadedHomeSections: MutableState<Set<String>>,
    private val weightTrends: MutableState<StatisticsWeightTrendsPayload>,
    private val selectedHomeWeightParrotID: MutableState<Int?>,
    private val wikiArticles: MutableState<List<WikiArticleSummary>>,
    private val coroutineScope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val context: Context,
    private val smartHomeStates: MutableState<List<cn.renridor.android.HomeAssistantState>>,
    private val smartHomeHistoryByEntity: MutableState<Map<String, List<Double>>>,
    private val smartHomeErrorMessage: MutableState<String?>,
    private val availableHomeWidgets: List<HomeWidgetID>,
    private val onOpenParrot: (ParrotSummary) -> Unit,
    private val onOpenRecords: (RecordDraftType) -> Unit,
    private val onAddParrot: () -> Unit,
    private val onPairingCalculator: () -> Unit,
    private val onOpenDevices: () -> Unit,
    private val onOpenCareGuide: () -> Unit,
    private val onOpenWikiHome: () -> Unit,
    private val onOpenIncubation: () -> Unit,
    private val recentActivityRecords: List<RecentRecordSummary>,
    private val onOpenRecord: (RecordRoute) -> Unit,
    private val healthAlerts: List<HomeHealthAlertItem>,
    private val checklistItems: MutableState<List<TodayChecklistItem>>,
    private val supplyProducts: MutableState<List<SupplyProduct>>,
    private val supplyConfigured: MutableState<Boolean>,
    private val isLoadingHomeData: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val homeReloadNonce: MutableState<Int>,
    private val isHomeWidgetEditMode: MutableState<Boolean>,
    private val homeWidgetOrder: MutableState<List<HomeWidgetID>>,
    private val hiddenHomeWidgets: MutableState<Set<HomeWidgetID>>,
) {
    // As a member extension on PagerScope, this can only be called where both this instance and a
    // PagerScope receiver are in scope, such as inside a pager's page lambda. The page parameter
    // is the pager index being drawn.
    @Composable
    operator fun PagerScope.invoke(page: Int) {
        // Taking the LazyListState from the cache by page index keeps each page's scroll position
        // apart from the other pages.
        val listState = cache.scrollStates[page]

        // Items are spaced 12dp apart, and the bottom padding keeps the last item clear of
        // whatever MainTabContentBottomPadding makes room for.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(bottom = MainTabContentBottomPadding),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The placeholder appears only before the first successful load. On a later reload
            // (isLoading true, hasLoaded true) it is skipped, so the loaded content stays on
            // screen instead.
            if (isLoadingHomeData.value && !hasLoadedHomeData.value) {
                item { RenriDorSection(title = "正在加载…") {} }
            }
            // The reload row does not depend on the other flags. It can appear together with the
            // loading placeholder or above loaded content. It receives the error, loading and
            // nonce states so that it can act on them.
            if (errorMessage.value != null) {
                item { HomeReloadItem(errorMessage, isLoadingHomeData, homeReloadNonce).invoke(this) }
            }
            // Nothing mode-specific is drawn until data has loaded once. The page index must be
            // less than the number of HomeMode entries, because the when below indexes entries
            // with it, and the enum's declared order therefore sets the order of the pages.
            if (hasLoadedHomeData.value) {
                // Each pager page shows the home mode at the same index.
                when (HomeMode.entries[page]) {
                    // Overview emits items in a fixed order: welcome, edit toolbar, empty notice,
                    // widget rows, add-widgets panel, parrots, quick actions, recent activity,
                    // health alerts. Each one after the welcome is conditional except quick
                    // actions.
                    HomeMode.Overview -> {
                        item {
                            HomeWelcomeItem(
                                currentUser = currentUser,
                                parrots = parrots,
                                incubatingEggCount = incubatingEggCount,
                                currentWeather = currentWeather,
                            ).invoke(this)
                        }
                        // The toolbar is only shown while widget editing is on, and the same
                        // edit-mode state is passed in.
                        if (isHomeWidgetEditMode.value) {
                            item {
                                HomeWidgetEditToolbarItem(isHomeWidgetEditMode).invoke(this)
                            }
                        }
                        // When no widget is visible, this notice gets the default order along with
                        // the order, hidden and edit-mode states. The row loop below still runs
                        // over homeWidgetRows.
                        if (visibleHomeWidgets.isEmpty()) {
                            item {
                                HomeWidgetsEmptyItem(
                                    defaultHomeWidgetOrder,
                                    homeWidgetOrder,
                                    hiddenHomeWidgets,
                                    isHomeWidgetEditMode,
                                ).invoke(this)
                            }
                        }
                        // Each row becomes exactly one lazy item, whether it holds one widget or
                        // several.
                        for (row in homeWidgetRows) {
                            // firstOrNull lets an empty row fall through to the else branch
                            // instead of throwing.
                            val firstWidget = row.firstOrNull()
                            // The comparison with true is needed because firstWidget is nullable;
                            // a null (empty row) counts as false. For a row [A, B] where A is full
                            // width, only A is passed on below.
                            if (firstWidget?.isFullWidth == true) {
                                // first() cannot throw here because the check above has already
                                // found a first element.
                                val singleWidget = row.first()
                                item {
                                    // The full-width widget gets the visible list and the editing
                                    // states, plus the data states and callbacks it may need, in
                                    // the same positional order as the named arguments of the row
                                    // content below.
                                    HomeFullWidthWidget(
                                        singleWidget,
                                        visibleHomeWidgets,
                                        isHomeWidgetEditMode,
                                        hiddenHomeWidgets,
                                        homeWidgetOrder,
                                        onOpenAllParrots,
                                        onAddRecord,
                                        onOpenExpenses,
                                        selectedHomeWeightParrotID,
                                        coroutineScope,
                                        apiClient,
                                        currentUser,
                                        context,
                                        parrots,
                                        todayFeedingText,
                                        monthlyIncomeText,
                                        monthlyExpenseText,
                                        loadedHomeSections,
                                        isLoadingHomeData,
                                        weightTrends,
                                        wikiArticles,
                                        smartHomeStates,
                                        smartHomeHistoryByEntity,
                                        smartHomeErrorMessage,
                                    ).invoke(this)
                                }
                            } else {
                                item {
                                    // This branch handles a row whose first widget is not full
                                    // width, or an empty row. The whole row list is handed over,
                                    // so the row content lays out all of its widgets within one
                                    // item.
                                    HomeWidgetRowContent(
                                        row = row,
                                        visibleHomeWidgets = visibleHomeWidgets,
                                        isHomeWidgetEditMode = isHomeWidgetEditMode,
                                        hiddenHomeWidgets = hiddenHomeWidgets,
                                        homeWidgetOrder = homeWidgetOrder,
                                        onOpenAllParrots = onOpenAllParrots,
                                        onAddRecord = onAddRecord,
                                        onOpenExpenses = onOpenExpenses,
                                        selectedHomeWeightParrotID = selectedHomeWeightParrotID,
                                        coroutineScope = coroutineScope,
                                        apiClient = apiClient,
                                        currentUser = currentUser,
                                        context = context,
                                        parrots = parrots,
                                        todayFeedingText = todayFeedingText,
                                        monthlyIncomeText = monthlyIncomeText,
                                        monthlyExpenseText = monthlyExpenseText,
                                        loadedHomeSections = loadedHomeSections,
                                        isLoadingHomeData = isLoadingHomeData,
                                        weightTrends = weightTrends,
                                        wikiArticles = wikiArticles,
                                        smartHomeStates = smartHomeStates,
                                        smartHomeHistoryByEntity = smartHomeHistoryByEntity,
                                        smartHomeErrorMessage = smartHomeErrorMessage,
                                    ).invoke(this)
                                }
                            }
                        }
                        // The add-widgets panel needs both conditions: edit mode must be on and at
                        // least one widget must be available to add. With no available widgets,
                        // editing shows no panel.
                        if (isHomeWidgetEditMode.value && availableHomeWidgets.isNotEmpty()) {
                            item {
                                AddWidgetsItemContent(
                                    availableHomeWidgets = availableHomeWidgets,
                                    homeWidgetOrder = homeWidgetOrder,
                                    hiddenHomeWidgets = hiddenHomeWidgets,
                                ).invoke(this)
                            }
                        }
                        // The parrots list is read from state here, so the section appears or
                        // disappears as soon as that list's state changes.
                        if (!parrots.value.isEmpty()) {
                            item {
                                MyParrotsItemContent(
                                    onOpenParrot = onOpenParrot,
                                    onOpenAllParrots = onOpenAllParrots,
                                    parrots = parrots,
                                ).invoke(this)
                            }
                        }
                        // Quick actions always appear on the Overview page. Content is called with
                        // the item object as receiver inside the lazy item scope, instead of the
                        // invoke style used by the other items.
                        item {
                            with(HomeQuickActionsItem(
                                onOpenRecords = onOpenRecords,
                                onAddParrot = onAddParrot,
                                onOpenExpenses = onOpenExpenses,
                                onPairingCalculator = onPairingCalculator,
                                onOpenDevices = onOpenDevices,
                                onOpenCareGuide = onOpenCareGuide,
                                onOpenWikiHome = onOpenWikiHome,
                                onOpenIncubation = onOpenIncubation,
                            )) { Content() }
                        }
                        // recentActivityRecords is a plain list fixed at construction, so this
                        // check only changes when a new instance is built.
                        if (!recentActivityRecords.isEmpty()) {
                            item {
                                with(RecentActivityItem(
                                    recentActivityRecords = recentActivityRecords,
                                    onOpenRecord = onOpenRecord,
                                )) { Content() }
                            }
                        }
                        // Alerts are shown only when the list fixed at construction has at least
                        // one entry.
                        if (!healthAlerts.isEmpty()) {
                            item {
                                HomeHealthAlertsItem(healthAlerts).invoke(this)
                            }
                        }
                    }
                    // The whole Tasks page is a single lazy item, so it scrolls as one block. The
                    // loaded-sections and loading states are passed in with the checklist,
                    // presumably so the item can reflect its own loading state.
                    HomeMode.Tasks -> {
                        item {
                            HomeChecklistItem(
                                onAddParrot = onAddParrot,
                                onOpenRecord = onOpenRecord,
                                onAddRecord = onAddRecord,
                                loadedHomeSections = loadedHomeSections,
                                isLoadingHomeData = isLoadingHomeData,
                                checklistItems = checklistItems,
                                parrots = parrots,
                            ).invoke(this)
                        }
                    }
                    // Supplies is also one item, with the configured flag, the product list and
                    // the same loading states passed in. Context is included as well.
                    HomeMode.Supplies -> {
                        item {
                            HomeSuppliesItem(
                                context = context,
                                supplyConfigured = supplyConfigured,
                                loadedHomeSections = loadedHomeSections,
                                isLoadingHomeData = isLoadingHomeData,
                                supplyProducts = supplyProducts,
                            ).invoke(this)
                        }
                    }
                }
            }
        }
    }
}
