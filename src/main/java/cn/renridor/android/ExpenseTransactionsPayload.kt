/*
 * Carries one page of expense transaction items with nullable total, page, page-size and has-next
 * fields.
 */
package cn.renridor.android

data class ExpenseTransactionsPayload(
    val items: List<ExpenseTransactionItem>,
    val total: Int?,
    val page: Int?,
    val perPage: Int?,
    val hasNext: Boolean?,
)
