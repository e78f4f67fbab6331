/*
 * Immutable subscription order record; planId, h5Url and status may be null.
 */
package cn.renridor.android

data class SubscriptionOrderPayload(
    val orderNo: String,
    val planId: String?,
    val planTitle: String,
    val amount: String,
    val h5Url: String?,
    val status: String?
)
