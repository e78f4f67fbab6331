/*
 * Adapts captured record lists, a start and end time as Long, a nullable Double and a per-record
 * callback into a DrawScope -> Unit function, the form a Canvas draw block takes, and forwards
 * them all to lambda840.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.drawscope.DrawScope

class MainActivityLambda840(
    val weightChartData: Double?,
    val summaryRecords: List<RecordSummary>,
    val bandRecords: List<RecordSummary>,
    val endMs: Long,
    val records: List<RecordSummary>,
    val startMs: Long,
    val bathingRecords: List<RecordSummary>,
    val function: (RecordSummary) -> Unit,
    val selectedWeightBandTime: MutableState<Long?>
) : Function1<DrawScope, Unit> {
  /**
   * selectedWeightBandTime is the only MutableState captured here. The start and end times are
   * stored as fixed Long values for as long as this instance exists.
   */
  override fun invoke(drawScope: DrawScope): Unit = lambda840(weightChartData, summaryRecords,
      bandRecords, endMs, records, startMs, bathingRecords, function, selectedWeightBandTime,
      drawScope)
}
