/*
 * Wraps the refresh of a pending order as a no-argument action. It captures the scope, API client,
 * current user, user-change callback and the Compose states for the pending order number and
 * title, the refreshing flag and the message, and each call passes them to
 * membershipCenterRefreshPendingOrder.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RefreshPendingOrderAction(
    private val scope: CoroutineScope,
    private val pendingOrderNoState: MutableState<String>,
    private val isRefreshingOrderState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
    private val currentUser: AppUser,
    private val apiClient: RenriDorApiClient,
    private val onUserChanged: (AppUser) -> Unit,
    private val pendingOrderTitleState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // onUserChanged lets membershipCenterRefreshPendingOrder report an updated AppUser to the
        // caller.
        membershipCenterRefreshPendingOrder(scope = this.scope, pendingOrderNoState = this.pendingOrderNoState, isRefreshingOrderState = this.isRefreshingOrderState, messageState = this.messageState, currentUser = this.currentUser, apiClient = this.apiClient, onUserChanged = this.onUserChanged, pendingOrderTitleState = this.pendingOrderTitleState)
    }
}
