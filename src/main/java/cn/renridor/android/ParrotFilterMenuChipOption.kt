/*
 * Draws one filter menu option, highlighted green and semibold when it equals the current title.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun ParrotFilterMenuChipOption(
    option: String,
    title: String
) {
    Text(
        text = option,
        color = if (option == title) PkTheme.primaryGreen else PkTheme.primaryText,
        fontSize = 14.sp,
        fontWeight = if (option == title) FontWeight.SemiBold else FontWeight.Medium
    )
}
