/*
 * Models one team with the caller's role in it and a readable role label.
 */
package cn.renridor.android

data class TeamSummary(
    val id: Int,
    val name: String,
    val description: String?,
    val inviteCode: String?,
    val role: String?,
    val memberCount: Int?,
    val isCurrent: Boolean?
) {
    /**
     * Maps owner, admin and member to fixed labels; any other non-blank role shows as is, while
     * null or blank falls back to the member label.
     */
    val displayRole: String
        get() = when (role) {
            "owner" -> "创建者"
            "admin" -> "管理员"
            "member" -> "成员"
            else -> role?.takeIf { it.isNotBlank() } ?: "成员"
        }
}
