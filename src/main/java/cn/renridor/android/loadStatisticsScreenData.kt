package cn.renridor.android

import java.time.LocalDate

/**
 * The statistics of [period]: the overview, the parrots, their weights over the period's days,
 * the expenses of its months and the feed types fed over its days (up to today).
 */
internal suspend fun loadStatisticsScreenData(
    apiClient: RenriDorApiClient,
    currentUser: AppUser?,
    period: ExpensePeriodFilter,
): StatisticsScreenData {
    val headers = CompatibilityHeaders.from(currentUser)
    val today = LocalDate.now()
    return StatisticsScreenData(
        overview = apiClient.fetchStatisticsOverview(headers),
        parrots = apiClient.fetchParrots(headers = headers),
        weightTrends = apiClient.fetchStatisticsWeightTrends(headers, period.statisticsWeightDays),
        expenseAnalysis = apiClient.fetchStatisticsExpenseAnalysis(headers, period.statisticsMonths),
        foodPreference = apiClient.fetchStatisticsFoodPreference(
            headers,
            today.minusDays(period.statisticsWeightDays - 1L).toString(),
            today.toString(),
        ),
    )
}
