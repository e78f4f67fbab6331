package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 一只鹦鹉的智能建议：名字和品种，每条建议前标出类别。 */
@Composable
internal fun SmartCareAdviceCard(item: SmartCareAdviceItem) {
    GlassCard(modifier = Modifier.padding(horizontal = 16.dp)) {
        Text(
            listOf(item.parrotName, item.speciesName).filter { it.isNotBlank() }.joinToString(" · "),
            color = PkTheme.primaryText,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        item.advice.forEach { advice ->
            Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    advice.category,
                    color = PkTheme.purple,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.background(Color(0xFFF3E5F5), RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
                )
                Text(advice.suggestion, color = PkTheme.secondaryText, fontSize = 14.sp, modifier = Modifier.weight(1f))
            }
        }
    }
}
