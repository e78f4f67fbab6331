/*
 * Derives the X-OpenID and X-User-Mode header values from the current user.
 */
package cn.renridor.android

data class CompatibilityHeaders(val openID: String, val userMode: String) {
    companion object {
        /**
         * A null user gives "account_0"; any mode other than "personal" or "team" becomes
         * "personal".
         */
        fun from(user: AppUser?): CompatibilityHeaders =
            CompatibilityHeaders(
                openID = "account_${user?.id ?: 0}",
                userMode = user?.userMode?.takeIf { it == "personal" || it == "team" } ?: "personal",
            )
    }

    fun asMap(): Map<String, String> = mapOf("X-OpenID" to openID, "X-User-Mode" to userMode)
}
