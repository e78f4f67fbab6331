package cn.renridor.android

/** "team" while the current team holds a paid level, else the account's effective tier; blank counts as "free". */
internal fun membershipTier(user: AppUser, team: CurrentTeamPayload?): String =
    if (!team?.subscriptionLevel.isNullOrBlank()) "team" else user.effectiveTier?.takeIf { it.isNotBlank() } ?: "free"
