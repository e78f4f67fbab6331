/*
 * Shows a single line of announcement text as a list row, centred across the full row width, in a
 * small font with the theme's `sick` colour.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AnnouncementTextItem(private val text: String) {
    /**
     * The item scope is accepted but not read; only the stored text and fixed styling decide the
     * output.
     */
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 4.dp),
            textAlign = TextAlign.Center,
            color = PkTheme.sick,
            fontSize = 13.sp
        )
    }
}
