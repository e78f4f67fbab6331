/*
 * Short badge text for the tier that membershipTier reports.
 */
package cn.renridor.android

internal fun membershipTag(user: AppUser, team: CurrentTeamPayload?): String =
    when (membershipTier(user, team)) {
        "team" -> "TEAM"
        "pro" -> "PRO"
        else -> "FREE"
    }
