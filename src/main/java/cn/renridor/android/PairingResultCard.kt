/*
 * Lists offspring outcomes under a section title. Each outcome shows its label, its probability as
 * formatted by PairingEngine, and an optional line of notes. An empty list shows emptyText
 * instead.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 一组后代的颜色与概率；每项下方附基因型和参考价。没有结果时显示 [emptyText]。 */
@Composable
internal fun PairingResultCard(title: String, emptyText: String, results: List<PairingResult>, modifier: Modifier) {
    GlassCard(modifier = modifier) {
        PairingSectionTitle(title)
        // The empty text and the loop are not exclusive branches, but the loop draws nothing for
        // an empty list.
        if (results.isEmpty()) {
            Text(emptyText, color = PkTheme.hintText, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
        }
        results.forEach { result ->
            Column(Modifier.padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(result.label, color = PkTheme.primaryText, fontSize = 14.sp, modifier = Modifier.weight(1f))
                    Text(
                        "${PairingEngine.formatProbability(result.probability)}%",
                        color = PkTheme.primaryGreen,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // Null and blank notes are dropped before joining. With both present the line
                // reads "gene · note", with only one it shows that one alone, and with neither
                // there is no second line.
                val notes = listOfNotNull(result.geneSummary, result.marketNote).filter { it.isNotBlank() }
                if (notes.isNotEmpty()) Text(notes.joinToString(" · "), color = PkTheme.secondaryText, fontSize = 12.sp)
            }
        }
    }
}
