/*
 * Shows the current status message as padded text inside a lazy-list item.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.TeamCollaborationMessageContent(
    messageState: MutableState<String?>,
) {
    val message = messageState.value
    // A null message renders as empty text, so the item keeps its place and padding.
    Text(message ?: "", modifier = Modifier.padding(16.dp))
}
