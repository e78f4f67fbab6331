/*
 * Renders one egg as a glass card. It shows a header with the label and a status pill, then
 * species and dates, optional progress, hatch date and notes, then a row of action chips. A tap on
 * the card calls onSelect, while each chip calls its own callback. Every chip is disabled while
 * isSubmitting is true.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 一枚孵化蛋：点卡片看详情；孵化中的蛋可标记出雏或失败。 */
@Composable
internal fun IncubationEggCard(
    egg: IncubationEgg,
    isSubmitting: Boolean,
    onEdit: () -> Unit,
    onHatched: () -> Unit,
    onFailed: () -> Unit,
    onDelete: () -> Unit,
    onSelect: () -> Unit,
    modifier: Modifier,
) {
    // The pill colour is chosen in this order, and the first match wins: display text "已出雏" gives
    // green, status "failed" gives the sick colour, incubating gives orange, and anything else
    // gives the secondary colour.
    val statusColor = when {
        egg.statusText == "已出雏" -> PkTheme.primaryGreen
        egg.status == "failed" -> PkTheme.sick
        egg.isIncubating -> PkTheme.warningOrange
        else -> PkTheme.secondaryText
    }
    // clip comes before appClickable, so anything appClickable draws follows the 16dp rounded
    // corners.
    GlassCard(modifier = modifier.clip(RoundedCornerShape(16.dp)).appClickable(onClick = onSelect)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(egg.displayLabel, color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // The pill reuses the status colour at 12% alpha as its background.
            Text(
                egg.statusText,
                color = statusColor,
                fontSize = 12.sp,
                modifier = Modifier.clip(RoundedCornerShape(50)).background(statusColor.copy(alpha = 0.12f)).padding(horizontal = 10.dp, vertical = 3.dp),
            )
        }
        Text("品种：${egg.displaySpeciesName}", color = PkTheme.secondaryText, fontSize = 13.sp)
        Text("产蛋：${egg.laidDate ?: "未填写"} · 开始孵化：${egg.incubatorStartDate ?: "未填写"}", color = PkTheme.secondaryText, fontSize = 13.sp)
        // The day count appears only while the egg is incubating and daySinceStart is zero or
        // more. A negative value is hidden. toInt() drops any fraction, so 3.9 shows as 3 days.
        egg.daySinceStart?.takeIf { egg.isIncubating && it >= 0 }?.let {
            Text("已孵化 ${it.toInt()} 天", color = PkTheme.warningOrange, fontSize = 13.sp)
        }
        egg.hatchDate?.takeIf { it.isNotBlank() }?.let { Text("出雏日期：$it", color = PkTheme.primaryGreen, fontSize = 13.sp) }
        egg.notes?.takeIf { it.isNotBlank() }?.let { Text(it, color = PkTheme.hintText, fontSize = 12.sp) }
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            IncubationActionChip("编辑", PkTheme.infoBlue, !isSubmitting, onEdit)
            // The hatched and failed chips appear only for eggs that are still incubating. Edit
            // and delete are always offered.
            if (egg.isIncubating) {
                IncubationActionChip("已出雏", PkTheme.primaryGreen, !isSubmitting, onHatched)
                IncubationActionChip("失败", PkTheme.warningOrange, !isSubmitting, onFailed)
            }
            IncubationActionChip("删除", PkTheme.sick, !isSubmitting, onDelete)
        }
    }
}
