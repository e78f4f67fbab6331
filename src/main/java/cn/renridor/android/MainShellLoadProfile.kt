/*
 * Loads the user's profile through the session cache, using the refresh nonce read at call time.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal suspend fun loadShellProfile(
    cache: MainTabSessionCache,
    apiClient: RenriDorApiClient,
    user: AppUser,
    shellRefreshNonce: MutableState<Int>
) {
    cache.loadProfile(apiClient, user, shellRefreshNonce.value)
}
