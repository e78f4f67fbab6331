/*
 * Loads the plans, limits and current team for the signed-in user and lays out the membership page
 * as a lazy list. Each list item is built from the state holders created here. The purchase item
 * receives the plan list, the in-flight plan id, the message and the pending-order fields as
 * shared holders, so its writes show up in the message item and the rest of the page on
 * recomposition.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * The membership center: the account's membership, the plans for sale with the pending order, and
 * the benefits of each membership. The plans, limits and current team are read from the server.
 */
@Composable
internal fun MembershipCenterScreen(apiClient: RenriDorApiClient, currentUser: AppUser, onUserChanged: (AppUser) -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val plans = remember { mutableStateOf<List<SubscriptionPlanPayload>>(emptyList()) }
    val plansEnabled = remember { mutableStateOf(true) }
    val limits = remember { mutableStateOf(MembershipLimitsPayload.Default) }
    val currentTeam = remember { mutableStateOf<CurrentTeamPayload?>(null) }
    val purchasingPlanID = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val pendingOrderNo = remember { mutableStateOf("") }
    val pendingOrderTitle = remember { mutableStateOf("") }
    val isRefreshingOrder = remember { mutableStateOf(false) }
    // The effect is keyed on currentUser, so a changed user object reruns all three loads. Only a
    // plan failure sets the message; failed limit or team loads leave the Default limits and a
    // null team.
    LaunchedEffect(currentUser) {
        val headers = CompatibilityHeaders.from(currentUser)
        loadResult { apiClient.fetchSubscriptionPlans(headers) }
            .onSuccess { plansEnabled.value = it.enabled; plans.value = it.plans }
            .onFailure { message.value = "套餐加载失败：${it.message ?: "请稍后重试"}" }
        loadResult { apiClient.fetchMembershipLimits(headers) }.onSuccess { limits.value = it }
        loadResult { apiClient.fetchCurrentTeam(headers) }.onSuccess { currentTeam.value = it }
    }
    // Before the team loads, this is computed with a null team.
    val active = membershipTier(currentUser, currentTeam.value) != "free"
    LazyColumn(
        Modifier.fillMaxSize().statusBarsPadding(),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { MembershipCenterHeaderItem(onBack) }
        item { MembershipStatusItem(active, currentUser, currentTeam.value).invoke(this) }
        // The message row appears only while the message holds non-blank text.
        if (message.value.isNotBlank()) item { with(MembershipMessageItem(message)) { Content() } }
        // plansEnabled starts true, so the purchase item shows before loading finishes and is
        // hidden only when a successful load reports plans disabled.
        if (plansEnabled.value) {
            item {
                MembershipCenterItem(
                    scope, apiClient, currentUser, context, plans, purchasingPlanID, message, pendingOrderNo, pendingOrderTitle,
                    onUserChanged, isRefreshingOrder,
                ).invoke(this)
            }
        }
        item { with(MembershipBenefitsItem(limits)) { Content() } }
    }
}
