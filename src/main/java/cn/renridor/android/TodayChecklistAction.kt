/*
 * Holds one checklist action: a type string and an optional record id.
 */
package cn.renridor.android

data class TodayChecklistAction(
    val type: String?,
    val recordID: Int? = null
)
