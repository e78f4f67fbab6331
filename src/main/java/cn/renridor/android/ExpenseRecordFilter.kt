/*
 * Pairs each record type filter with its display title and the value used in requests.
 */
package cn.renridor.android

internal enum class ExpenseRecordFilter(val title: String, val requestValue: String) {
    All(title = "全部", requestValue = "全部"),
    Expense(title = "支出", requestValue = "支出"),
    Income(title = "收入", requestValue = "收入")
}
