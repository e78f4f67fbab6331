/*
 * Groups six nullable membership fields into one immutable value with structural equality.
 */
package cn.renridor.android

data class RedeemMembershipPayload(
    val tier: String?,
    val expireAt: String?,
    val durationDays: Int?,
    val planLabel: String?,
    val teamLevel: String?,
    val message: String?
)
