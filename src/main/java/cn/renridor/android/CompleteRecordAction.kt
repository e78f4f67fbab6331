/*
 * When invoked, stores its record in the shared state as the record being completed.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal class CompleteRecordAction(
    private val record: RecentRecordSummary,
    private val completingRecord: MutableState<RecentRecordSummary?>,
) : () -> Unit {
    override fun invoke() {
        completingRecord.value = record
    }
}
