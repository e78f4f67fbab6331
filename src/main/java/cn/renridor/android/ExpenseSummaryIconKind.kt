package cn.renridor.android

/**
 * There are only two kinds, and none for net income.
 */
private enum class ExpenseSummaryIconKind { Income, Expense }
