/*
 * Renders an error message as a lazy-list item by wrapping RecordDetailErrorMessageContent in a
 * GlassCard with a 16 dp horizontal inset and 18 dp corners.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The state object is passed on unread, and the inner content decides how to show it.
 */
class RecordDetailErrorItem(
    private val errorMessage: MutableState<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        GlassCard(
            modifier = Modifier.padding(horizontal = 16.dp),
            cornerRadius = 18.dp,
        ) {
            RecordDetailErrorMessageContent(errorMessage)
        }
    }
}
