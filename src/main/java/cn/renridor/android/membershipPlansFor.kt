package cn.renridor.android

/** The plans of one tier ("pro" or "team"), in the server's order. */
internal fun membershipPlansFor(plans: List<SubscriptionPlanPayload>, tier: String): List<SubscriptionPlanPayload> =
    plans.filter { it.tier == tier }
