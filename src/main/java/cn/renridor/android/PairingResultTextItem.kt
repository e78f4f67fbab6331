/*
 * Renders one fixed line of pairing-result text as a lazy-list item. Showing different text needs
 * a new instance.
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

internal class PairingResultTextItem(
    private val text: String
) {

    /**
     * Either marker substring switches the text to the warning colour; an empty string matches
     * neither.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Error messages use the warning colour
        Text(text, modifier = Modifier.padding(horizontal = 20.dp), color = if (text.contains("失败") || text.contains("无法")) PkTheme.sick else PkTheme.primaryGreen, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }

}
