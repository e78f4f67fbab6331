/*
 * Holds one checklist entry with its done flag and action; id simply returns key.
 */
package cn.renridor.android

data class TodayChecklistItem(
    val key: String,
    val title: String,
    val completed: Boolean,
    val action: TodayChecklistAction?,
    val actionType: String?
) {
    val id: String get() = key
}
