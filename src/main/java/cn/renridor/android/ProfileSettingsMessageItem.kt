/*
 * Renders one status message as a green, medium-weight line of text inside a lazy list item.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.profileSettingsMessageItem(
    message: String,
) {
    // Only horizontal padding is set, so the text adds no vertical spacing of its own.
    Text(
        text = message,
        modifier = Modifier.padding(horizontal = 20.dp),
        color = PkTheme.primaryGreen,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
    )
}
