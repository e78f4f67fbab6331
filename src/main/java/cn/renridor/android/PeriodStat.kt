/*
 * Holds feeding, health and cleaning counts plus a separately stored total; Empty supplies an
 * instance with all four set to zero.
 */
package cn.renridor.android

/** 时段/总计各类型汇总 */
data class PeriodStat(
    val feeding: Int,
    val health: Int,
    val cleaning: Int,
    val total: Int,
) {
    companion object {
        val Empty = PeriodStat(0, 0, 0, 0)
    }
}
