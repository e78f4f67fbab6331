/*
 * Renders the notification-settings status message as a lazy-list item. It reads the message from
 * caller-owned mutable state, so the item recomposes whenever another part of the screen writes to
 * that state.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class NotificationSettingsMessage(
    private val message: MutableState<String?>
) {

    @Composable
    fun LazyItemScope.Content() {
        // A null message still emits the Text, just with an empty string, rather than dropping the
        // item.
        val text = message.value ?: ""
        // The colour is picked by a substring check: text containing either marker gets the
        // warning colour. Anything else, including the empty string, stays green.
        Text(
            text = text,
            // Failures and prompts use the warning colour
            color = if (text.contains("失败") || text.contains("请")) PkTheme.sick else PkTheme.primaryGreen,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }

}
