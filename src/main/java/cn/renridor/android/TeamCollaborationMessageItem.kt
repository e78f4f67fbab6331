/*
 * Shows the team collaboration status message as a padded text line in a lazy list item. It reads
 * the shared nullable state on each composition, so writing a new value to it redraws the line.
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

internal class TeamCollaborationMessageItem(
    private val messageState: MutableState<String?>
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // A null message shows as empty text; the colour check uses the same empty fallback, so a
        // null message would get the green colour.
        Text(
            text = messageState.value.orEmpty(),
            modifier = Modifier.padding(horizontal = 16.dp),
            // Failure messages are shown in the warning colour
            color = if (messageState.value.orEmpty().contains("失败")) PkTheme.sick else PkTheme.primaryGreen,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
