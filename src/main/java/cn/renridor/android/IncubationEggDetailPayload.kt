/*
 * Pairs one egg with its list of incubation log entries.
 */
package cn.renridor.android

data class IncubationEggDetailPayload(
    val egg: IncubationEgg,
    val logs: List<IncubationLogItem>,
)
