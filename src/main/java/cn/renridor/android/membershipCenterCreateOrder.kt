/*
 * Creates a subscription order for the chosen plan and tries to open its payment page in the
 * browser. purchasingPlanIdState acts as the in-flight marker: it is set before the coroutine
 * starts and cleared after success or failure. pendingOrderNoState and pendingOrderTitleState keep
 * the order so that membershipCenterRefreshPendingOrder can check it later.
 */
package cn.renridor.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Creates an order of the plan and opens its payment page; the order stays pending until a refresh
 * finds it paid. Nothing starts while another order is being created.
 */
internal fun membershipCenterCreateOrder(
    scope: CoroutineScope,
    purchasingPlanIdState: MutableState<String>,
    messageState: MutableState<String>,
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    pendingOrderNoState: MutableState<String>,
    pendingOrderTitleState: MutableState<String>,
    context: Context,
    plan: SubscriptionPlanPayload,
) {
    // A non-blank plan id means a creation is already running, so a second tap returns without
    // starting another order.
    if (purchasingPlanIdState.value.isNotBlank()) return
    purchasingPlanIdState.value = plan.id
    messageState.value = ""
    scope.launch {
        loadResult { apiClient.createSubscriptionOrder(plan.id, CompatibilityHeaders.from(currentUser)) }
            .onSuccess { order ->
                pendingOrderNoState.value = order.orderNo
                pendingOrderTitleState.value = order.planTitle
                // opened is true only when the order has an h5Url and startActivity does not
                // throw. A missing URL or a failed launch still keeps the order pending and only
                // changes the message. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start
                // the page.
                val opened = order.h5Url?.let { url ->
                    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }.isSuccess
                } == true
                messageState.value = if (opened) "订单已创建，请在支付页面完成支付后返回刷新" else "订单已创建，但暂时无法打开支付页面，请稍后重试"
            }
            .onFailure { messageState.value = "创建订单失败：${it.message ?: "请稍后重试"}" }
        // This runs after either branch, so the next purchase is allowed again.
        purchasingPlanIdState.value = ""
    }
}
