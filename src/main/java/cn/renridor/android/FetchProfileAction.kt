/*
 * Fetches the user's profile, sending compatibility headers derived from that user.
 */
package cn.renridor.android

internal suspend fun fetchProfileAction(
    apiClient: RenriDorApiClient,
    user: AppUser
) = apiClient.fetchProfile(CompatibilityHeaders.from(user))
