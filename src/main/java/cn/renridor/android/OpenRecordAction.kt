/*
 * Invoking it passes a RecordRoute of the record's id and type onward.
 */
package cn.renridor.android

internal class OpenRecordAction(
    private val onOpenRecord: (RecordRoute) -> Unit,
    private val record: RecentRecordSummary,
) : () -> Unit {
    override fun invoke() {
        onOpenRecord(RecordRoute(record.id, record.type))
    }
}
