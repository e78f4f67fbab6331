/*
 * Holds one record update as an immutable value: a required type string plus optional fields,
 * which stay null unless a caller sets them.
 */
package cn.renridor.android

/**
 * Only hatchLeadDays, nestRemovalLeadDays and photos are non-null, defaulting to 2, 0 and an empty
 * list.
 */
data class UpdateRecordPayload(
    val type: String,
    val feedTypeID: Int? = null,
    val amount: Double? = null,
    val feedingTime: String? = null,
    val healthStatus: String? = null,
    val weight: Double? = null,
    val description: String? = null,
    val recordDate: String? = null,
    val notes: String? = null,
    val cleaningTypes: List<String>? = null,
    val cleaningTime: String? = null,
    val maleParrotID: Int? = null,
    val femaleParrotID: Int? = null,
    val matingDate: String? = null,
    val eggLayingDate: String? = null,
    val eggCount: Int? = null,
    val expectedHatchDate: String? = null,
    val expectedNestRemovalDate: String? = null,
    val hatchLeadDays: Int = 2,
    val nestRemovalLeadDays: Int = 0,
    val hatchingDate: String? = null,
    val chickCount: Int? = null,
    val successRate: Double? = null,
    val recordTime: String? = null,
    val photos: List<String> = emptyList(),
)
