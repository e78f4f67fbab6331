/*
 * Changes only the profile mode, resending the current avatar and nickname; a null or blank
 * nickname falls back to displayName.
 */
package cn.renridor.android

internal suspend fun switchProfileMode(
    client: RenriDorApiClient,
    user: AppUser,
    mode: String,
): AppUser =
    client.updateProfile(
        nickname = user.nickname?.takeIf { it.isNotBlank() } ?: user.displayName,
        avatarUrl = user.avatarUrl,
        mode = mode,
        compatibility = CompatibilityHeaders.from(user),
    )
