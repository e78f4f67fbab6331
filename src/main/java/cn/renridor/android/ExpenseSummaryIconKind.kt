/*
 * Two icon kinds that tell income apart from expense in the summary.
 */
package cn.renridor.android

internal enum class ExpenseSummaryIconKind { Income, Expense }
