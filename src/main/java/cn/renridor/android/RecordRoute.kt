package cn.renridor.android

/**
 * Pairs a record id with its type string.
 */
internal data class RecordRoute(val id: Int, val type: String)
