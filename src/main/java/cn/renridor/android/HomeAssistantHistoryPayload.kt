/*
 * Holds a list of history points together with nullable min and max values.
 */
package cn.renridor.android

data class HomeAssistantHistoryPayload(
    val points: List<HomeAssistantHistoryPoint>,
    val min: Double?,
    val max: Double?
)
