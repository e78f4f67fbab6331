/*
 * Checks the pending order's payment once per tap, with isRefreshingOrderState blocking
 * overlapping checks. A paid result reloads the profile through onUserChanged and clears both
 * pending fields. Any other result leaves the order pending and shows a message chosen from its
 * tradeState.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Asks the server for the pending order's payment. A paid order ends the pending one and reloads
 * the profile, whose membership the server has raised; an unpaid one stays pending.
 */
internal fun membershipCenterRefreshPendingOrder(
    scope: CoroutineScope,
    pendingOrderNoState: MutableState<String>,
    isRefreshingOrderState: MutableState<Boolean>,
    messageState: MutableState<String>,
    currentUser: AppUser,
    apiClient: RenriDorApiClient,
    onUserChanged: (AppUser) -> Unit,
    pendingOrderTitleState: MutableState<String>,
) {
    // The order number is read before launching, so the coroutine checks the order that was
    // pending at the time of the tap.
    val orderNo = pendingOrderNoState.value
    if (orderNo.isBlank() || isRefreshingOrderState.value) return
    isRefreshingOrderState.value = true
    scope.launch {
        val headers = CompatibilityHeaders.from(currentUser)
        // The order counts as paid when either its status is "paid" or the trade state is
        // "SUCCESS".
        loadResult { apiClient.refreshSubscriptionOrder(orderNo, headers) }
            .onSuccess { refreshed ->
                if (refreshed.order.status == "paid" || refreshed.tradeState == "SUCCESS") {
                    // A failed profile reload is not reported. The pending order is still cleared
                    // and the success message is shown.
                    loadResult { apiClient.fetchProfile(headers) }.onSuccess(onUserChanged)
                    pendingOrderNoState.value = ""
                    pendingOrderTitleState.value = ""
                    messageState.value = "支付成功，${refreshed.order.planTitle}已开通"
                } else {
                    // "CLOSED" and "REVOKED" share one message and "PAYERROR" has its own. Any
                    // other state, including null, is treated as not yet paid.
                    messageState.value = when (refreshed.tradeState) {
                        "CLOSED", "REVOKED" -> "订单已关闭，请重新下单"
                        "PAYERROR" -> "支付失败，请重新支付"
                        else -> "订单尚未支付，完成支付后再刷新"
                    }
                }
            }
            .onFailure { messageState.value = "刷新失败：${it.message ?: "请稍后重试"}" }
        // The flag is cleared after success or failure, so refresh can be tapped again.
        isRefreshingOrderState.value = false
    }
}
