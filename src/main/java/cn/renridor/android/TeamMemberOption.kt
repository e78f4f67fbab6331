/*
 * Team member option whose displayName uses a placeholder for a null or blank nickname.
 */
package cn.renridor.android

data class TeamMemberOption(
    val id: Int,
    val userID: Int?,
    val nickname: String?,
    val avatarUrl: String?,
    val role: String?,
    val groupID: Int?,
    val groupName: String?
) {
    val displayName: String
        get() = nickname?.takeIf { it.isNotBlank() } ?: "未命名成员"
}
