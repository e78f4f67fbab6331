/*
 * Pairs a nullable string t with a non-null Double v.
 */
package cn.renridor.android

data class HomeAssistantHistoryPoint(
    val t: String?,
    val v: Double
)
