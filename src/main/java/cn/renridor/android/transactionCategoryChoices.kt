package cn.renridor.android

import androidx.compose.ui.graphics.Color

/**
 * The categories offered for [kind] (null: both kinds): the built-in ones, then the account's own
 * [custom] categories, whose id is their name.
 */
internal fun transactionCategoryChoices(
    kind: ExpenseEntryKind?,
    custom: List<TransactionCategoryItem> = emptyList(),
): List<TransactionCategoryChoice> {
    val expense = ExpenseCategory.entries.map { TransactionCategoryChoice(it.id, it.title, it.tint) }
    val income = IncomeCategory.entries.map { TransactionCategoryChoice(it.id, it.title, it.tint) }
    val builtIn = when (kind) {
        ExpenseEntryKind.Expense -> expense
        ExpenseEntryKind.Income -> income
        null -> expense + income.filter { choice -> expense.none { it.id == choice.id } }
    }
    return builtIn + custom.filter { it.isCustom }.map { TransactionCategoryChoice(it.name, it.name, Color(0xFF6B7280)) }
}
