/*
 * Pill-shaped label for one date filter that passes its own filter to onSelect when tapped. It is
 * drawn white on green when it equals the selected filter, and dark grey on light grey otherwise.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun QuickRecordsDateFilterChip(
    filter: QuickRecordDateFilter,
    selected: QuickRecordDateFilter,
    onSelect: (QuickRecordDateFilter) -> Unit,
) {
    // Plain equality, so among distinct filters at most one chip shows as selected.
    val isSelected = filter == selected
    // Clip comes before background so the fill is rounded. Padding comes after the click modifier
    // so the padded area is tappable too.
    Text(
        text = filter.title,
        color = if (isSelected) Color.White else Color(0xFF4B5563),
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(if (isSelected) PkTheme.primaryGreen else Color(0xFFF3F4F6))
            .appClickable { onSelect(filter) }
            .padding(horizontal = 12.dp, vertical = 7.dp),
    )
}
