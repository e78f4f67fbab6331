/*
 * Pairs a required subscription order with an optional trade state string.
 */
package cn.renridor.android

data class RefreshSubscriptionOrderPayload(
    val order: SubscriptionOrderPayload,
    val tradeState: String?
)
