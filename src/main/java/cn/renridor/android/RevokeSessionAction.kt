/*
 * Asks the server to revoke the token, ignoring any failure.
 */
package cn.renridor.android

internal suspend fun revokeSessionAction(
    apiClient: RenriDorApiClient,
    token: String
) {
    runCatching { apiClient.revokeSession(token) }
}
