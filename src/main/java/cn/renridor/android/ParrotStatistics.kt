/*
 * Groups PeriodStat figures for today, week and month into one value.
 */
package cn.renridor.android

data class ParrotStatistics(
    val today: PeriodStat,
    val week: PeriodStat,
    val month: PeriodStat
) {
    companion object {
        /**
         * One shared instance with all three periods set to PeriodStat.Empty.
         */
        val Empty: ParrotStatistics = ParrotStatistics(
            today = PeriodStat.Empty,
            week = PeriodStat.Empty,
            month = PeriodStat.Empty
        )
    }
}
