/*
 * Flat summary of one recent record: id, type, title, subtitle and time are required, while
 * amount, health, egg, chick and breeding-date fields are optional and default to null.
 */
package cn.renridor.android

data class RecentRecordSummary(
    val id: Int,
    val type: String,
    val title: String,
    val subtitle: String,
    val time: String,
    val amount: Double? = null,
    val amountUnit: String? = null,
    val healthStatus: String? = null,
    val eggCount: Int? = null,
    val chickCount: Int? = null,
    val completedDate: String? = null,
    val matingDate: String? = null,
    val eggLayingDate: String? = null,
    val hatchingDate: String? = null,
    val expectedNestRemovalDate: String? = null,
    val nestRemovalReminderText: String? = null,
    val nestRemovalCompletedDate: String? = null
)
