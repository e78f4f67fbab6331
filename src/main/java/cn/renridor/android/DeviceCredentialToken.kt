/*
 * Fetches a device credential for the given user and returns its token.
 */
package cn.renridor.android

private suspend fun deviceCredentialToken(api: RenriDorApiClient, user: AppUser): String {
    val response = api.deviceCredential(user.id)
    return response.token
}
