/*
 * Draws one header row of four equal-weight titles over a rounded grey background.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The benefit table's column titles, in BenefitRow's columns. */
@Composable
internal fun BenefitMatrixHeader() {
    // Its 6dp spacing and equal weights match BenefitRow, so each title lines up over the feature,
    // free, personal and team columns below it.
    Row(
        Modifier.fillMaxWidth().background(PkTheme.unknownBackground, RoundedCornerShape(10.dp)).padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Each title is paired with its own colour; the order must stay feature, free, personal,
        // team.
        listOf("权益" to PkTheme.primaryText, "免费版" to PkTheme.secondaryText, "个人会员" to PkTheme.warningOrange, "团队会员" to PkTheme.infoBlue)
            .forEach { (title, color) -> Text(title, Modifier.weight(1f), color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
    }
}
