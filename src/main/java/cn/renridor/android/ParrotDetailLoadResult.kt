/*
 * Holds one parrot's detail, statistics and records, plus separate typed item lists for feeding,
 * health, cleaning and breeding.
 */
package cn.renridor.android

/**
 * Being private, it is visible only inside this file.
 */
private data class ParrotDetailLoadResult(
    val detail: ParrotDetail,
    val statistics: ParrotStatistics,
    val records: List<ParrotRecord>,
    val feedingItems: List<ParrotTypedRecordItem>,
    val healthItems: List<ParrotTypedRecordItem>,
    val cleaningItems: List<ParrotTypedRecordItem>,
    val breedingItems: List<ParrotTypedRecordItem>,
)
