/*
 * Pairs a date string with income, expense and net amounts held as doubles.
 */
package cn.renridor.android

data class ExpenseTrendItem(
    val date: String,
    val income: Double,
    val expense: Double,
    val net: Double,
)
