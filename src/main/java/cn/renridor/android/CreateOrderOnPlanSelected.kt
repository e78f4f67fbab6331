/*
 * Turns a plan-selection callback into an order-creation request. The constructor captures the
 * coroutine scope, API client, current user, Android context and the Compose states for the
 * purchasing plan id, user message and pending order number and title, and each call forwards them
 * with the chosen plan to membershipCenterCreateOrder.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class CreateOrderOnPlanSelected(
    private val scope: CoroutineScope,
    private val purchasingPlanIdState: MutableState<String>,
    private val messageState: MutableState<String>,
    private val apiClient: RenriDorApiClient,
    private val currentUser: AppUser,
    private val pendingOrderNoState: MutableState<String>,
    private val pendingOrderTitleState: MutableState<String>,
    private val context: Context,
) : (SubscriptionPlanPayload) -> Unit {
    override fun invoke(
        plan: SubscriptionPlanPayload,
    ) {
        // The shared states are handed over as MutableState objects, not their values, so writes
        // made by membershipCenterCreateOrder show up in whatever composables read them.
        membershipCenterCreateOrder(scope = this.scope, purchasingPlanIdState = this.purchasingPlanIdState, messageState = this.messageState, apiClient = this.apiClient, currentUser = this.currentUser, pendingOrderNoState = this.pendingOrderNoState, pendingOrderTitleState = this.pendingOrderTitleState, context = this.context, plan = plan)
    }
}
