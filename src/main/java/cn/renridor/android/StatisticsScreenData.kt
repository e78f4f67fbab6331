package cn.renridor.android

/**
 * One period's statistics as the statistics screen shows and caches them.
 */
internal data class StatisticsScreenData(
    val overview: StatisticsOverviewPayload,
    val parrots: List<ParrotSummary>,
    val weightTrends: StatisticsWeightTrendsPayload,
    val expenseAnalysis: StatisticsExpenseAnalysisPayload,
    val foodPreference: List<StatisticsFoodPreferenceItem>,
)
