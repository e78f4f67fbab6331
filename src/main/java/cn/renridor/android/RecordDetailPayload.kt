/*
 * Holds the details of one record as a single flat, immutable value, whose `type` string sits
 * beside optional fields for feeding, weight, health, cleaning and breeding data. Related parrots,
 * the feed type and the creator appear both as ids or refs and as separate name strings.
 */
package cn.renridor.android

/**
 * Only `id`, `type`, `hatchLeadDays` and `photos` are non-null. The nest-removal and completion
 * fields have defaults, so constructor calls may leave them out.
 */
data class RecordDetailPayload(
  val id: Int,
  val type: String,
  val parrotID: Int?,
  val feedTypeID: Int?,
  val maleParrotID: Int?,
  val femaleParrotID: Int?,
  val recordTime: String?,
  val recordDate: String?,
  val createdAt: String?,
  val updatedAt: String?,
  val parrot: RecordParrotRef?,
  val parrotName: String?,
  val feedType: FeedTypeRef?,
  val feedTypeName: String?,
  val amount: Double?,
  val amountUnit: String?,
  val notes: String?,
  val weight: Double?,
  val healthStatus: String?,
  val healthStatusText: String?,
  val description: String?,
  val cleaningType: String?,
  val cleaningTypeText: String?,
  val maleParrot: RecordParrotRef?,
  val maleParrotName: String?,
  val femaleParrot: RecordParrotRef?,
  val femaleParrotName: String?,
  val matingDate: String?,
  val eggLayingDate: String?,
  val eggCount: Int?,
  val expectedHatchDate: String?,
  val expectedNestRemovalDate: String? = null,
  val hatchLeadDays: Int,
  val nestRemovalLeadDays: Int = 0,
  val hatchReminderText: String?,
  val nestRemovalReminderText: String? = null,
  val hatchingDate: String?,
  val chickCount: Int?,
  val successRate: Double?,
  val createdBy: AppUser?,
  val createdByUsername: String?,
  val createdByNickname: String?,
  val photos: List<String>,
  val nestRemovalCompletedDate: String? = null,
  val completedDate: String? = null
)
