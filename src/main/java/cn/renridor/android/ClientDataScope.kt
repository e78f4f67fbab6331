/*
 * Identifies whose data the client holds; a user without a mode is treated as "personal".
 */
package cn.renridor.android

data class ClientDataScope(
    val userId: Int,
    val mode: String,
    val teamId: Int?,
) {
    companion object {
        fun from(user: AppUser): ClientDataScope =
            ClientDataScope(user.id, user.userMode ?: "personal", user.currentTeamId)
    }
}
