/*
 * Pairs an enabled flag with the list of offered plans.
 */
package cn.renridor.android

data class SubscriptionPlansPayload(
    val enabled: Boolean,
    val plans: List<SubscriptionPlanPayload>
)
