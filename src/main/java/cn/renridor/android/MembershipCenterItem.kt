/*
 * Renders the membership purchase card inside a lazy list item. The card has a section heading,
 * one plan group for "pro" plans and one for "team" plans, and, while an order number is pending,
 * a panel for re-syncing that order's payment status. All changing values live in MutableState
 * holders supplied by the caller. Reading their .value during composition makes the card recompose
 * when plans, the purchasing plan ID, the pending order or the refresh flag change. The purchase
 * and refresh actions are handed those same holders, so whatever they write shows up here on the
 * next recomposition.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own: every mutable value is a caller-owned MutableState, so instances
 * built from the same holders show the same card.
 */
internal class MembershipCenterItem(
    private val scope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val currentUser: AppUser,
    private val context: Context,
    private val plans: MutableState<List<SubscriptionPlanPayload>>,
    private val purchasingPlanID: MutableState<String>,
    private val message: MutableState<String>,
    private val pendingOrderNo: MutableState<String>,
    private val pendingOrderTitle: MutableState<String>,
    private val onUserChanged: (AppUser) -> Unit,
    private val isRefreshingOrder: MutableState<Boolean>,
) {

    /**
     * The operator form lets an instance be called like a composable function from inside a lazy
     * list item.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        GlassCard(Modifier.padding(horizontal = 16.dp), cornerRadius = 16.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                SectionTitle("价格与套餐", "选择适合你的套餐，通过微信支付开通。")

                // The "pro" key selects this group's plans from plans.value, and
                // purchasingPlanID.value is read here so the group recomposes whenever that ID
                // changes.
                MembershipPlanGroup(
                    title = "个人会员",
                    tone = PkTheme.warningOrange,
                    plans = membershipPlansFor(plans.value, "pro"),
                    purchasingPlanID = purchasingPlanID.value,
                    onPurchase = CreateOrderOnPlanSelected(scope, purchasingPlanID, message, apiClient, currentUser, pendingOrderNo, pendingOrderTitle, context),
                )
                // Same layout with the "team" key, but the purchase callback is
                // CreateOrderOnPlanSelectedAlt rather than CreateOrderOnPlanSelected, so the two
                // groups run separate order actions.
                MembershipPlanGroup(
                    title = "团队会员",
                    tone = PkTheme.infoBlue,
                    plans = membershipPlansFor(plans.value, "team"),
                    purchasingPlanID = purchasingPlanID.value,
                    onPurchase = CreateOrderOnPlanSelectedAlt(scope, purchasingPlanID, message, apiClient, currentUser, pendingOrderNo, pendingOrderTitle, context),
                )
                // The pending panel appears only while pendingOrderNo holds non-whitespace text; a
                // value of "" or "  " hides it.
                if (pendingOrderNo.value.isNotBlank()) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(Color(0xFFFFFBEB))
                            .border(1.dp, Color(0xFFFDE68A), RoundedCornerShape(14.dp))
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // A blank title falls back to the generic label "会员套餐", so the heading
                        // never shows an empty plan name.
                        Text(
                            text = "待同步订单：${pendingOrderTitle.value.ifBlank { "会员套餐" }}",
                            color = PkTheme.primaryText,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            text = pendingOrderNo.value,
                            color = PkTheme.secondaryText,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        // While isRefreshingOrder is true the button is disabled and its label
                        // switches, which prevents a second refresh from starting while one is
                        // marked as running.
                        PrimaryButton(
                            text = if (isRefreshingOrder.value) "正在刷新" else "刷新支付状态",
                            caption = "支付完成后返回此页同步会员权益",
                            enabled = !isRefreshingOrder.value,
                            onClick = RefreshPendingOrderAction(scope, pendingOrderNo, isRefreshingOrder, message, currentUser, apiClient, onUserChanged, pendingOrderTitle),
                        )
                    }
                }
            }
        }
    }

}
