/*
 * Draws one table row of four equal-weight texts: the feature name in bold primary colour and the
 * three tier values in secondary colour.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One benefit: what the free, personal and team memberships each give. */
@Composable
internal fun BenefitRow(feature: String, free: String, pro: String, team: String) {
    // The 8dp horizontal padding matches the header's inner padding so the columns align.
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(feature, Modifier.weight(1f), color = PkTheme.primaryText, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        // The free, personal and team values keep this order, which must match the header's
        // titles.
        listOf(free, pro, team).forEach { Text(it, Modifier.weight(1f), color = PkTheme.secondaryText, fontSize = 12.sp) }
    }
}
