/*
 * Groups home-screen state in one holder. It has two refresh gates, one list scroll state per
 * HomeMode, and a Compose mutable state for each section's data. Callers read and write these
 * states directly, and each write triggers recomposition of the readers. Placeholder texts such as
 * "--" and "¥--", and the Empty and Loading payloads, stand in place until data arrives.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class HomeSessionCache {
    val refresh = HomeRefreshGate()
    /**
     * A separate gate, so weather freshness is tracked apart from the main home load.
     */
    val weatherRefresh = HomeRefreshGate()
    /**
     * Built in HomeMode entry order, so element i belongs to the mode with ordinal i and keeps
     * that mode's scroll position.
     */
    val scrollStates = HomeMode.entries.map { LazyListState() }
    val mode = mutableStateOf(HomeMode.Overview)
    val parrots = mutableStateOf<List<ParrotSummary>>(emptyList())
    val recentRecords = mutableStateOf(RecentRecordsPayload.Empty)
    val weightTrends = mutableStateOf(StatisticsWeightTrendsPayload.Empty)
    val selectedHomeWeightParrotID = mutableStateOf<Int?>(null)
    val todayFeedingText = mutableStateOf("--")
    val monthlyIncomeText = mutableStateOf("¥--")
    val monthlyExpenseText = mutableStateOf("¥--")
    val incubatingEggCount = mutableStateOf<Int?>(0)
    val checklistItems: MutableState<List<TodayChecklistItem>> = mutableStateOf(emptyList())
    val supplyProducts = mutableStateOf<List<SupplyProduct>>(emptyList())
    val supplyConfigured = mutableStateOf(false)
    val wikiArticles = mutableStateOf<List<WikiArticleSummary>>(emptyList())
    val smartHomeStates = mutableStateOf<List<HomeAssistantState>>(emptyList())
    /**
     * Holds a list of numeric history values for each entity key.
     */
    val smartHomeHistoryByEntity = mutableStateOf<Map<String, List<Double>>>(emptyMap())
    val smartHomeErrorMessage = mutableStateOf<String?>(null)
    val currentWeather = mutableStateOf(CurrentWeatherPayload.Loading)
    val hasRequestedWeatherLocationPermission = mutableStateOf(false)
    val hasLoadedHomeData = mutableStateOf(false)
    /**
     * Keys of the sections already loaded. Because it is a Set, loading a section again adds no
     * duplicate.
     */
    val loadedHomeSections = mutableStateOf<Set<String>>(emptySet())
    val homeNotifications = mutableStateOf<List<HomeLocalNotificationItem>>(emptyList())
}
