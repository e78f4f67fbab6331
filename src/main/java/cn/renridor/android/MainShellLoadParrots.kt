/*
 * Loads parrots through the session cache, keyed on the refresh nonce.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

/**
 * The nonce is read once, so later changes don't affect this call.
 */
internal suspend fun loadShellParrots(
    cache: MainTabSessionCache,
    apiClient: RenriDorApiClient,
    user: AppUser,
    shellRefreshNonce: MutableState<Int>
): List<ParrotSummary> = cache.loadParrots(apiClient, user, shellRefreshNonce.value)
