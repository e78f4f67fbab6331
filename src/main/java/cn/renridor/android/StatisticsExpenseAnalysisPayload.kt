/*
 * Wraps per-category expense totals for statistics analysis; Empty has no categories.
 */
package cn.renridor.android

data class StatisticsExpenseAnalysisPayload(
    val categoryExpenses: List<StatisticsExpenseCategory>
) {
    companion object {
        val Empty = StatisticsExpenseAnalysisPayload(emptyList())
    }
}
