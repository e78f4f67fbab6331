/*
 * Fetches the user's parrot list through the session cache, passing refreshNonce as the session
 * revision.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal suspend fun loadParrotsPage(
    cache: MainTabSessionCache,
    client: RenriDorApiClient,
    user: AppUser,
    refreshNonce: Int,
    reloadNonce: MutableState<Int>
): List<ParrotSummary> {
    // Any nonzero value forces a fresh load, not only 1.
    val isInitialReload = reloadNonce.value != 0
    return cache.loadParrots(
        api = client,
        user = user,
        sessionRevision = refreshNonce,
        force = isInitialReload
    )
}
