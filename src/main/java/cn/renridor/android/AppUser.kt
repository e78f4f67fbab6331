/*
 * Holds a user's profile, account, WeChat, role, points and subscription fields. Every field but
 * id is nullable, and currentTeamId and hasLoginPassword default to null.
 */
package cn.renridor.android

data class AppUser(
    val id: Int,
    val username: String?,
    val accountUsername: String?,
    val nickname: String?,
    val avatarUrl: String?,
    val openid: String?,
    val wechatUnionid: String?,
    val wechatMiniprogramOpenid: String?,
    val wechatAppOpenid: String?,
    val phone: String?,
    val role: String?,
    val points: Int?,
    val createdAt: String?,
    val userMode: String?,
    val subscriptionTier: String?,
    val effectiveTier: String?,
    val subscriptionExpireAt: String?,
    val membershipEnabled: Boolean?,
    val teamSubscriptionLevel: String?,
    val teamLevel: String?,
    val currentTeamId: Int? = null,
    val hasLoginPassword: Boolean? = null,
) {
    /**
     * Takes the first non-blank value of nickname, then accountUsername, then username, and falls
     * back to a fixed default. For example, nickname " " with accountUsername "a1" yields "a1".
     */
    val displayName: String
        get() = nickname?.takeIf { it.isNotBlank() }
            ?: accountUsername?.takeIf { it.isNotBlank() }
            ?: username?.takeIf { it.isNotBlank() }
            ?: "鹦鹉管家用户"
}
