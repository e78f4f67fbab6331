/*
 * Holds the expense, income and net totals as Double amounts.
 */
package cn.renridor.android

data class ExpenseSummaryPayload(
    val totalExpense: Double,
    val totalIncome: Double,
    val netIncome: Double
)
