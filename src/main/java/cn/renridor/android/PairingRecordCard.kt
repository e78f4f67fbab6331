/*
 * Renders a saved pairing record as a card with a delete action. It shows each parent's colour and
 * carried genes, the expected price if any, and all outcomes joined with their probabilities
 * formatted by PairingEngine. The record's creation time, also formatted by PairingEngine, goes
 * last.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/** 一条已保存的配对：亲鸟颜色与携带、预估均价、各结果概率和保存时间，可删除。 */
@Composable
internal fun PairingRecordCard(record: PairingRecordItem, onDelete: () -> Unit, modifier: Modifier) {
    // Builds one parent's text. A null colour becomes empty, and splits are appended in full-width
    // parentheses: colour "A" with splits ["b", "c"] gives "A（携带b、c）", and with no splits gives
    // just "A".
    fun parent(color: String?, splits: List<String>) =
        color.orEmpty() + if (splits.isEmpty()) "" else "（携带${splits.joinToString("、")}）"
    GlassCard(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(record.species, color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text("删除", color = PkTheme.sick, fontSize = 13.sp, modifier = Modifier.appClickable(onClick = onDelete).padding(4.dp))
        }
        Text("母鸟：${parent(record.motherColor, record.motherSplits)}", color = PkTheme.secondaryText, fontSize = 13.sp)
        Text("公鸟：${parent(record.fatherColor, record.fatherSplits)}", color = PkTheme.secondaryText, fontSize = 13.sp)
        // The price line is left out when the record has no expected average price.
        record.expectedAveragePrice?.let {
            Text("预估均价 ¥${it.roundToInt()}", color = PkTheme.infoBlue, fontSize = 13.sp)
        }
        // All outcomes are joined into one text, so a long result list wraps as a paragraph
        // instead of forming rows.
        Text(
            record.results.joinToString("，") { "${it.label} ${PairingEngine.formatProbability(it.prob)}%" },
            color = PkTheme.primaryText,
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 4.dp),
        )
        Text(PairingEngine.displayTime(record.createdAt), color = PkTheme.hintText, fontSize = 12.sp)
    }
}
