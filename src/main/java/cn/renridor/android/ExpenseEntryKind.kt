/*
 * Tells expense entries apart from income entries, each with a Chinese display title.
 */
package cn.renridor.android

internal enum class ExpenseEntryKind(val title: String) {
    Expense("支出"),
    Income("收入"),
}
