/*
 * Holds one page of typed records plus optional total and paging fields.
 */
package cn.renridor.android

data class TypedRecordsPagePayload(
    val items: List<ParrotTypedRecordItem>,
    val total: Int?,
    val page: Int?,
    val perPage: Int?,
    val hasNext: Boolean?
)
