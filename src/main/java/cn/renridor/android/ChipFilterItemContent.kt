/*
 * Builds the renderer for a lazy row of string chips. It takes the items, the current selection
 * and a select callback, and returns a function that draws the chip at one index. A chip counts as
 * selected when its string equals the current selection, so duplicate strings would all show as
 * selected.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal fun chipFilterItemContent(
    items: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit {
    return { index ->
        val item = items[index]
        // Strings are compared by value, so a selection missing from items leaves every chip
        // unselected.
        val isSelected = item == selected
        Text(
            text = item,
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(if (isSelected) PkTheme.primaryGreen else Color(0xFFF3F4F6))
                .appClickable { onSelect(item) }
                .padding(horizontal = 12.dp, vertical = 7.dp),
            color = if (isSelected) Color.White else Color(0xFF4B5563),
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}
