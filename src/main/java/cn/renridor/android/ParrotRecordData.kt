/*
 * Holds one parrot record in read-only properties; every field may be null except the non-null
 * summaryItems list.
 */
package cn.renridor.android

data class ParrotRecordData(
    val notes: String?,
    val weight: Double?,
    val amount: Double?,
    val amountUnit: String?,
    val feedingTime: String?,
    val healthStatus: String?,
    val recordType: String?,
    val summaryTitle: String?,
    val feedTypeName: String?,
    val summaryItems: List<String>
)
