package cn.renridor.android

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One tier's plans, each with its price; tapping a plan buys it. While an order is being created
 * (purchasingPlanID not blank) no plan can be bought.
 */
@Composable
internal fun MembershipPlanGroup(
    title: String,
    tone: Color,
    plans: List<SubscriptionPlanPayload>,
    purchasingPlanID: String,
    onPurchase: (SubscriptionPlanPayload) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, color = tone, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        if (plans.isEmpty()) Text("暂无可购买的套餐", color = PkTheme.hintText, fontSize = 13.sp)
        plans.forEach { plan ->
            Row(
                Modifier.fillMaxWidth().border(1.dp, tone.copy(alpha = 0.35f), RoundedCornerShape(14.dp))
                    .appClickable(purchasingPlanID.isBlank()) { onPurchase(plan) }.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Column(Modifier.weight(1f)) {
                    Text(plan.title, color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text(plan.displaySubtitle, color = PkTheme.secondaryText, fontSize = 12.sp)
                }
                Text(plan.displayPrice, color = tone, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(
                    if (purchasingPlanID == plan.id) "下单中" else "开通",
                    Modifier.border(1.dp, tone, RoundedCornerShape(50)).padding(horizontal = 14.dp, vertical = 6.dp),
                    color = tone, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
