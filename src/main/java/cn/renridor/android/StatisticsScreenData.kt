package cn.renridor.android

/**
 * Private to this file, so only code here can build or read it.
 */
internal data class StatisticsScreenData(
    val overview: StatisticsOverviewPayload,
    val parrots: List<ParrotSummary>,
    val weightTrends: StatisticsWeightTrendsPayload,
    val expenseAnalysis: StatisticsExpenseAnalysisPayload,
    val foodPreference: List<StatisticsFoodPreferenceItem>,
)
