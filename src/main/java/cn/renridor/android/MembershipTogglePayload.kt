/*
 * Carries a single boolean enabled flag as a payload.
 */
package cn.renridor.android

data class MembershipTogglePayload(val enabled: Boolean)
