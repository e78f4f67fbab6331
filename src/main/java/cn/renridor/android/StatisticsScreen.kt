/*
 * Loads the statistics tab for one selected period and shows it. An effect restarts whenever the
 * user, the session revision or the period changes. It first shows any cached data for that
 * period. It skips the network when the period's refresh gate is fresh. Otherwise it loads, stores
 * the result in the cache, marks the gate and shows the new data. Each part of the data sits in
 * its own state holder read by the lazy list. Species rows are rebuilt from the parrot list on
 * every recomposition.
 */
package cn.renridor.android

import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

/**
 * 数据统计：鹦鹉与健康概览、喂食与体重、品种分布、体重趋势、支出分析和食物偏好，按所选区间。
 * 每个区间的数据存在 [cache] 里，同一 [sessionRevision] 同一天一分钟内不重新加载。
 */
@Composable
internal fun StatisticsScreen(apiClient: RenriDorApiClient, currentUser: AppUser?, cache: MainTabSessionCache, sessionRevision: Int) {
    // The first period comes from the session cache, so leaving the tab and coming back keeps the
    // selection; the effect writes it back.
    val selectedPeriod = remember { mutableStateOf(cache.statisticsPeriod) }
    val overview = remember { mutableStateOf(StatisticsOverviewPayload.Empty) }
    val parrots = remember { mutableStateOf(emptyList<ParrotSummary>()) }
    val weightTrends = remember { mutableStateOf(StatisticsWeightTrendsPayload.Empty) }
    val expenseAnalysis = remember { mutableStateOf(StatisticsExpenseAnalysisPayload.Empty) }
    val foodPreference = remember { mutableStateOf(emptyList<StatisticsFoodPreferenceItem>()) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val activePoint = remember { mutableStateOf<StatisticsWeightActivePoint?>(null) }
    LaunchedEffect(currentUser?.id, sessionRevision, selectedPeriod.value) {
        val period = selectedPeriod.value
        cache.statisticsPeriod = period
        // The chosen chart point is cleared first, so the caption never refers to a point from the
        // previous data.
        activePoint.value = null
        val show = { data: StatisticsScreenData ->
            overview.value = data.overview
            parrots.value = data.parrots
            weightTrends.value = data.weightTrends
            expenseAnalysis.value = data.expenseAnalysis
            foodPreference.value = data.foodPreference
        }
        // Each period has its own gate, created on first use, so one period being fresh says
        // nothing about another.
        val gate = cache.statisticsRefresh.getOrPut(period) { HomeRefreshGate() }
        val today = LocalDate.now().toString()
        // Cached data is shown even when stale, so the screen is filled while the reload runs.
        cache.statistics[period]?.let(show)
        // The load is skipped only when this period has a cached entry and its gate is fresh for
        // this revision, this day and the current clock time.
        if (cache.statistics[period] != null && gate.isFresh(sessionRevision, today, SystemClock.elapsedRealtime())) {
            errorMessage.value = null
            return@LaunchedEffect
        }
        isLoading.value = true
        loadResult { loadStatisticsScreenData(apiClient, currentUser, period) }
            .onSuccess { data ->
                cache.statistics[period] = data
                gate.markSuccess(sessionRevision, today, SystemClock.elapsedRealtime())
                show(data)
                errorMessage.value = null
            }
            .onFailure { errorMessage.value = it.message ?: "加载失败" }
        isLoading.value = false
    }
    // Example: the species A, B, A give A=2 and B=1. After sorting by count, A gets color index 0
    // and B gets 1. The sort is stable, so ties keep the order in which species first appear.
    val speciesRows = parrots.value.groupingBy { it.displaySpecies }.eachCount().entries
        .sortedByDescending { it.value }
        .mapIndexed { index, (name, count) -> StatisticsSpeciesRow(name, count, statisticsSeriesColor(index)) }
    val series = weightTrends.value.series
    LazyColumn(contentPadding = PaddingValues(bottom = MainTabContentBottomPadding), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Column(Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp)) {
                Text("数据统计", color = PkTheme.primaryText, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(if (isLoading.value) "正在加载..." else "鹦鹉、体重、收支与喂食", color = PkTheme.secondaryText, fontSize = 13.sp)
            }
        }
        item {
            // Each option pairs an enum name with its title. The chosen name is turned back with
            // valueOf, and setting it restarts the load effect.
            SettingsSegmentedControl(
                options = ExpensePeriodFilter.entries.map { it.name to it.title },
                selectedValue = selectedPeriod.value.name,
                modifier = Modifier.padding(horizontal = 16.dp),
            ) { selectedPeriod.value = ExpensePeriodFilter.valueOf(it) }
        }
        errorMessage.value?.let { message ->
            item { Text(message, Modifier.padding(horizontal = 16.dp), color = PkTheme.sick, fontSize = 13.sp) }
        }
        // The healthy count defaults to 0 when the overview has no "healthy" entry.
        item { StatisticsHealthyOverviewItem(overview.value.healthStatus["healthy"] ?: 0, overview) }
        item { StatisticsFeedOverviewItem(overview) }
        item { StatisticsSpeciesItem(speciesRows) }
        item {
            StatisticsSectionCard("体重趋势", StatisticsMiniProgramIconKind.Trend, Modifier.padding(horizontal = 16.dp)) {
                StatisticsWeightChart(weightTrends.value, activePoint)
            }
        }
        // There is one list item per weight series. Its key is built from the series' parrot ID.
        items(
            series.size,
            key = StatisticsItemsKey({ it: StatisticsWeightSeries -> "weight-${it.parrotID}" }, series),
            contentType = StatisticsItemsContentType(StatisticsItemsNullKey, series),
        ) { index -> StatisticsWeightLegendItem(series, weightTrends, index) }
        item {
            StatisticsSectionCard("支出分析", StatisticsMiniProgramIconKind.Wallet, Modifier.padding(horizontal = 16.dp)) {
                Text(
                    "本月收入 ${currencyText(overview.value.monthlyIncome)} · 本月支出 ${currencyText(overview.value.monthlyExpense)}",
                    Modifier.padding(bottom = 10.dp),
                    color = PkTheme.secondaryText,
                    fontSize = 13.sp,
                )
                StatisticsExpensePie(expenseAnalysis.value)
            }
        }
        item {
            StatisticsSectionCard("食物偏好", StatisticsMiniProgramIconKind.ForkKnife, Modifier.padding(horizontal = 16.dp)) {
                StatisticsFoodPreferenceList(foodPreference.value)
            }
        }
    }
}
