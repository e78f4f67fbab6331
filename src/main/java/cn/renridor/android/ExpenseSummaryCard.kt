/*
 * Draws one summary tile for the expense screen: an icon and a caption on the first line and a
 * bold amount below, on a rounded containerColor background. The caller formats value and picks
 * both colors. This code only chooses the icon.
 */
package cn.renridor.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 收支汇总卡片：图标、标题和金额，金额用强调色。 */
@Composable
internal fun ExpenseSummaryCard(
    title: String,
    value: String,
    iconKind: ExpenseSummaryIconKind,
    accentColor: Color,
    containerColor: Color,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier.background(containerColor, RoundedCornerShape(16.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Only ExpenseSummaryIconKind.Income selects the green icon, and every other kind
            // falls through to the purple one. The icon is decorative, so its contentDescription
            // is null.
            Image(
                painterResource(
                    if (iconKind == ExpenseSummaryIconKind.Income) R.drawable.ri_money_dollar_circle_fill_green
                    else R.drawable.ri_money_dollar_circle_fill_purple,
                ),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
            Text(title, color = PkTheme.secondaryText, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
        // value is shown exactly as passed, with no formatting here, in the caller's accent color.
        Text(value, color = accentColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}
