/*
 * Holds one transaction category with numeric id, type string and optional icon.
 */
package cn.renridor.android

data class TransactionCategoryItem(
    val id: Int,
    val name: String,
    val type: String,
    val icon: String?,
    val isCustom: Boolean
)
