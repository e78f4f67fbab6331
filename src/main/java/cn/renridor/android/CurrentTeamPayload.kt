/*
 * Holds team fields, most of them nullable, plus a derived role label.
 */
package cn.renridor.android

data class CurrentTeamPayload(
    val id: Int,
    val name: String,
    val description: String?,
    val role: String?,
    val memberCount: Int?,
    val subscriptionLevel: String?,
    val subscriptionExpireAt: String?,
    val expireAt: String?
) {
    /**
     * Unknown non-blank roles show unchanged; a null or blank role falls back to the member label.
     */
    val displayRole: String
        get() = when (role) {
            "owner" -> "队长"
            "admin" -> "管理员"
            "member" -> "成员"
            else -> role?.takeIf { it.isNotBlank() } ?: "成员"
        }
}
