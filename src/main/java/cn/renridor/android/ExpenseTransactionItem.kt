/*
 * Holds one transaction row along with optional parrot details.
 */
package cn.renridor.android

data class ExpenseTransactionItem(
    val id: String,
    val type: String,
    val originalType: String?,
    val category: String,
    val categoryText: String?,
    val amount: Double,
    val description: String?,
    val date: String?,
    val createdAt: String?,
    val parrotID: Int?,
    val parrotName: String?,
    val parrotNumber: String?,
    val ringNumber: String?
) {
    /**
     * Either field marks an item as income, so items without an originalType still match by their
     * type label.
     */
    val isIncome: Boolean get() = originalType == "income" || type == "收入"
    /**
     * Parses the text after the last underscore, so "x_42" gives 42, and a non-numeric tail gives
     * null.
     */
    val actualID: Int? get() = id.substringAfterLast("_").toIntOrNull()
}
