/*
 * Shows, in one rounded card, the mother's and father's genotype summaries and the model hint,
 * each as its own line. It only displays the three strings it receives and computes nothing.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 计算所用的亲鸟基因型和模型假设。 */
@Composable
internal fun PairingGeneModelCard(motherGeneSummary: String, fatherGeneSummary: String, quakerAssumptionHint: String) {
    Column(
        Modifier.fillMaxWidth().background(PkTheme.unknownBackground, RoundedCornerShape(12.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("基因模型", color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text("母鸟：$motherGeneSummary", color = PkTheme.secondaryText, fontSize = 13.sp)
        Text("公鸟：$fatherGeneSummary", color = PkTheme.secondaryText, fontSize = 13.sp)
        // The hint is drawn in warning orange. An empty hint still takes up a Text slot and its
        // spacing.
        Text(quakerAssumptionHint, color = PkTheme.warningOrange, fontSize = 12.sp, lineHeight = 18.sp)
    }
}
