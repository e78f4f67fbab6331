/*
 * Lays out the parrot list as a fixed-width table inside a card: a header row built from the
 * column list, then one clickable row per parrot with dividers between rows. Header and body cells
 * share widths by index, so column 0 holds the avatar and name and the six remaining cells map to
 * columns 1 to 6. The whole block scrolls sideways as one piece, which keeps the header lined up
 * with the rows.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 鹦鹉列表的表格：表头和每只鹦鹉一行，整体可横向滚动；点一行打开该鹦鹉。 */
@Composable
internal fun ParrotTable(parrots: List<ParrotSummary>, onOpenParrot: (ParrotSummary) -> Unit) {
    // The widths sum to 132+104+52+84+72+72+112 = 628dp, more than a typical phone width, hence
    // the horizontal scroll. Reordering these columns means reordering the cells list below to
    // match.
    val columns = listOf(
        ParrotTableColumn("名字", 132.dp), ParrotTableColumn("品种", 104.dp), ParrotTableColumn("性别", 52.dp),
        ParrotTableColumn("年龄", 84.dp), ParrotTableColumn("体重", 72.dp), ParrotTableColumn("状态", 72.dp),
        ParrotTableColumn("脚环号", 112.dp),
    )
    GlassCard(Modifier.padding(horizontal = 16.dp), cornerRadius = 18.dp, contentPadding = 0.dp) {
        // The scroll is on the column rather than on each row, so the header and every row move
        // together.
        Column(Modifier.horizontalScroll(rememberScrollState())) {
            Row(Modifier.background(PkTheme.unknownBackground).padding(vertical = 10.dp)) {
                // Header titles use the same width and 10dp side padding as the body cells, so
                // each title sits over its column.
                columns.forEach { column ->
                    Text(column.title, Modifier.width(column.width).padding(horizontal = 10.dp), color = PkTheme.secondaryText, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            // A divider is drawn only before rows after the first, so there is none above the
            // first parrot.
            parrots.forEachIndexed { index, parrot ->
                if (index > 0) HorizontalDivider(color = PkTheme.border)
                // The whole row is the tap target and hands the tapped summary back to
                // onOpenParrot.
                Row(Modifier.appClickable { onOpenParrot(parrot) }.padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Row(Modifier.width(columns[0].width).padding(horizontal = 10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The tinted 28dp circle is drawn even without an avatar URL, so the names
                        // stay aligned; when a URL exists the image is cropped into the circle.
                        Box(Modifier.size(28.dp).clip(CircleShape).background(PkTheme.primaryGreen.copy(alpha = 0.15f))) {
                            parrot.displayAvatarUrl?.let { RemoteUrlImage(it, Modifier.size(28.dp), ContentScale.Crop) }
                        }
                        Text(parrot.name, color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    // Both English and Chinese values are accepted, so "female" and "母" both show
                    // 母; any other value shows 未知 (unknown).
                    val gender = when (parrot.gender) { "male", "公" -> "公"; "female", "母" -> "母"; else -> "未知" }
                    // The order must match columns 1 to 6: species, gender, age, weight, health,
                    // ring number. A missing age falls back to 未知 and a missing ring number to a
                    // dash.
                    val cells = listOf(parrot.displaySpecies, gender, parrot.ageDisplay ?: "未知", parrot.displayWeight, parrot.displayHealth, parrot.ringNumber ?: "-")
                    // cell is the index within cells, so its column is cell + 1. Cell 4 is health,
                    // drawn in PkTheme.sick whenever its text is not exactly 健康 (healthy).
                    cells.forEachIndexed { cell, text ->
                        Text(
                            text, Modifier.width(columns[cell + 1].width).padding(horizontal = 10.dp),
                            color = if (cell == 4 && text != "健康") PkTheme.sick else PkTheme.primaryText,
                            fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}
