/*
 * Immutable row model for one typed record; only id, type and title are required, and weight
 * defaults to null.
 */
package cn.renridor.android

data class ParrotTypedRecordItem(
    val id: Int,
    val type: String,
    val time: String?,
    val title: String,
    val subtitle: String?,
    val trailing: String?,
    val badgeText: String?,
    val weight: Double? = null,
)
