/*
 * Captures record lists, a nullable Double, a Float, two Long times and a per-record callback as a
 * (Composer, Int) -> Unit block that invokes lambda839.
 */
package cn.renridor.android

import androidx.compose.runtime.Composer

class MainActivityLambda839(
    val records: List<RecordSummary>,
    val weightChartData: Double?,
    val timedFeedingSessionsSortedAsc: List<RecordSummary>,
    val feedingGrowthRate: Float,
    val medicalTimer: Long,
    val timerNow: Long,
    val function: (RecordSummary) -> Unit,
    val theme: Int,
    val changed: Int
) : Function2<Composer, Int, Unit> {
  /**
   * medicalTimer and timerNow are both Long and are passed in that order. Swapping them would
   * still compile.
   */
  override fun invoke(p1: Composer, p2: Int): Unit = lambda839(records, weightChartData,
      timedFeedingSessionsSortedAsc, feedingGrowthRate, medicalTimer, timerNow, function, theme,
      changed, p1, p2)
}
