/*
 * Places the password-login card in a lazy list item, passing the current user, API client and
 * onUserChanged callback unchanged to LoginPasswordCard.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AccountManagementLoginItem(
    private val currentUser: AppUser,
    private val apiClient: RenriDorApiClient,
    private val onUserChanged: (AppUser) -> Unit,
) {

    @Composable
    fun LazyItemScope.Content() {
        val user = currentUser
        val client = apiClient
        val onUserChanged = onUserChanged
        LoginPasswordCard(
            user = user,
            apiClient = client,
            onUserChanged = onUserChanged
        )
    }
}
