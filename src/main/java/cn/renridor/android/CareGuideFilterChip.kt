/*
 * Wraps a Material3 FilterChip with a 13sp label; the caller owns the selection state and click
 * handling.
 */
package cn.renridor.android

import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/** 护理指南的标签筛选条：[colors] 为空时选中为绿底白字。 */
@Composable
internal fun CareGuideFilterChip(
    label: String,
    selected: Boolean,
    colors: SelectableChipColors?,
    leadingContent: (@Composable () -> Unit)?,
    onClick: () -> Unit,
) {
    // A non-null colors is used exactly as given, so the green selected look applies only when the
    // caller passes null. A null leadingContent shows no leading icon.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label, fontSize = 13.sp) },
        leadingIcon = leadingContent,
        colors = colors ?: FilterChipDefaults.filterChipColors(
            selectedContainerColor = PkTheme.primaryGreen,
            selectedLabelColor = Color.White,
        ),
    )
}
