package cn.renridor.android

/**
 * Private to this file; pairs a record id with its type string.
 */
private data class RecordRoute(val id: Int, val type: String)
