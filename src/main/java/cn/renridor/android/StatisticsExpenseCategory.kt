/*
 * One expense category paired with its summed amount.
 */
package cn.renridor.android

data class StatisticsExpenseCategory(
    val category: String,
    val totalAmount: Double
)
