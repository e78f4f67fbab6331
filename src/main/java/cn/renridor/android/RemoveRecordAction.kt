/*
 * When invoked, stores its record in the shared state as the record pending removal.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal class RemoveRecordAction(
    private val record: RecentRecordSummary,
    private val removingNestRecord: MutableState<RecentRecordSummary?>,
) : () -> Unit {
    override fun invoke() {
        removingNestRecord.value = record
    }
}
