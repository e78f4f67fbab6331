/*
 * Fetches a device credential for the user and returns its token.
 */
package cn.renridor.android

internal class StandScaleTokenFetcher(private val api: RenriDorApiClient, private val user: AppUser) {
    suspend operator fun invoke(): String = api.deviceCredential(user.id).token
}
