/*
 * Carries a trial result: tier, expiry string, length in days and start flag.
 */
package cn.renridor.android

data class TrialPayload(
    val tier: String?,
    val expireAt: String?,
    val durationDays: Int?,
    val trialStarted: Boolean
)
