package cn.renridor.android

/** The date the membership ends (the team's for a team membership); none means it does not end. */
internal fun membershipExpireText(user: AppUser, team: CurrentTeamPayload?): String {
    val expireAt = if (membershipTier(user, team) == "team") team?.subscriptionExpireAt ?: team?.expireAt else user.subscriptionExpireAt
    return expireAt?.takeIf { it.isNotBlank() }?.let { "有效期至 ${it.take(10)}" } ?: "长期有效"
}
