/*
 * Shows the supplies card: a heading, then notices, then one tappable row per product that passes
 * that product to onOpen. The not-configured notice and the empty notice are checked separately,
 * so both can appear together. Products are still listed when configured is false.
 */
package cn.renridor.android

import androidx.compose.foundation.background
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 用品页：商城商品，点开购买；商城未配置时先说明。 */
@Composable
internal fun HomeSuppliesSection(products: List<SupplyProduct>, configured: Boolean, onOpen: (SupplyProduct) -> Unit, modifier: Modifier = Modifier) {
    GlassCard(modifier) {
        Text("精选用品", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        if (!configured) Text("商城商品配置中，敬请期待", color = PkTheme.secondaryText, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
        if (products.isEmpty()) Text("暂无在售用品", color = PkTheme.hintText, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
        // The whole row is the tap target, covering title, badge, description and price.
        products.forEach { product ->
            Row(
                Modifier.fillMaxWidth().padding(top = 12.dp).appClickable { onOpen(product) },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The text column takes the spare width, which pushes the price to the row's end.
                Column(Modifier.weight(1f)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(product.title, color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        // The badge sits beside the title on the same orange at 0.12 alpha.
                        Text(
                            product.getBadgeText(),
                            color = PkTheme.warningOrange,
                            fontSize = 11.sp,
                            modifier = Modifier.background(PkTheme.warningOrange.copy(alpha = 0.12f), RoundedCornerShape(6.dp)).padding(horizontal = 6.dp),
                        )
                    }
                    Text(product.getDisplayDescription(), color = PkTheme.secondaryText, fontSize = 12.sp)
                }
                // The price is drawn in the theme's sick colour, in semibold.
                Text(product.getDisplayPriceText(), color = PkTheme.sick, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
