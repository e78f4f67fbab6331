/*
 * Holds five integer limits for membership tiers, with a fixed default set.
 */
package cn.renridor.android

data class MembershipLimitsPayload(
    val freePersonal: Int,
    val freeTeam: Int,
    val proPersonal: Int,
    val teamBasic: Int,
    val teamAdvanced: Int
) {
    companion object {
        val Default = MembershipLimitsPayload(3, 3, 100, 1000, 0)
    }
}
