/*
 * Groups the summary totals, transactions, trend points and parrot summaries into one value.
 */
package cn.renridor.android

internal data class ExpenseScreenPayload(
    val summary: ExpenseSummaryPayload,
    val transactions: List<ExpenseTransactionItem>,
    val trend: List<ExpenseTrendItem>,
    val parrots: List<ParrotSummary>
)
