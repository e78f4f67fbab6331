/*
 * Holds one parrot detail with its feeding, health and breeding record states, plus savedAt and
 * revision.
 */
package cn.renridor.android

internal data class ParrotDetailSnapshot(
    val detail: ParrotDetail,
    val feeding: ParrotDetailRecordState,
    val health: ParrotDetailRecordState,
    val breeding: ParrotDetailRecordState,
    val savedAt: Long,
    val revision: Int,
)
