/*
 * Holds the overview counts, average weight and monthly money totals as one immutable value, with
 * a shared default whose numbers are all zero.
 */
package cn.renridor.android

data class StatisticsOverviewPayload(
    val totalParrots: Int,
    val healthStatus: Map<String, Int>,
    val todayFeeding: Int,
    val avgWeight: Double,
    val monthlyExpense: Double,
    val monthlyIncome: Double
) {
    companion object {
        /**
         * Shared default instance: every number is zero and healthStatus has no keys.
         */
        val Empty = StatisticsOverviewPayload(
            totalParrots = 0,
            healthStatus = emptyMap(),
            todayFeeding = 0,
            avgWeight = 0.0,
            monthlyExpense = 0.0,
            monthlyIncome = 0.0
        )
    }
}
