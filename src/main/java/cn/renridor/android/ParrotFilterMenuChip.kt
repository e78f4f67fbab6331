/*
 * Renders a pill-shaped filter label that opens a dropdown of options; picking one closes the menu
 * and reports that option through onSelected. Only the menu's open flag is held here, while the
 * label, the highlight and the option list come from the caller, so the chip always shows what the
 * caller passes in.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 鹦鹉列表的筛选胶囊：点开是选项菜单，选中项回传 [onSelected]。 */
@Composable
internal fun ParrotFilterMenuChip(label: String, selected: Boolean, options: List<String>, onSelected: (String) -> Unit) {
    // Plain remember, not rememberSaveable, so the menu starts closed each time the chip enters
    // composition and does not survive a configuration change.
    val expanded = remember { mutableStateOf(false) }
    Box {
        // When selected is true, the background, border and text all switch to the primary green;
        // otherwise the pill is white with the neutral border. Padding comes after appClickable in
        // the chain, so the whole padded pill is the tap target.
        Text(
            "$label ▾",
            modifier = Modifier
                .background(if (selected) PkTheme.primaryGreen.copy(alpha = 0.12f) else Color.White, RoundedCornerShape(50))
                .border(1.dp, if (selected) PkTheme.primaryGreen else PkTheme.border, RoundedCornerShape(50))
                .appClickable { expanded.value = true }
                .padding(horizontal = 14.dp, vertical = 7.dp),
            color = if (selected) PkTheme.primaryGreen else PkTheme.primaryText,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
        // The menu is anchored to the enclosing Box, so it drops from the chip; a tap outside it
        // clears the flag through onDismissRequest.
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // Each row's text comes from ParrotFilterMenuChipOption, given the option and the
            // chip's label. On click the flag is cleared first and then the option is reported, so
            // the menu is already closed when the callback runs.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { ParrotFilterMenuChipOption(option, label) },
                    onClick = {
                        expanded.value = false
                        onSelected(option)
                    },
                )
            }
        }
    }
}
