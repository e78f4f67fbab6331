package cn.renridor.android

/** The membership's name: the team's level for a team membership. */
internal fun membershipName(user: AppUser, team: CurrentTeamPayload?): String =
    when (membershipTier(user, team)) {
        "team" -> if (team?.subscriptionLevel == "advanced") "团队会员 · 高级版" else "团队会员 · 基础版"
        "pro" -> "个人会员"
        else -> "普通用户"
    }
