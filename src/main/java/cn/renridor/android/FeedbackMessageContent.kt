/*
 * Draws the feedback status message as one centred line of 13sp medium text in a lazy list item.
 * It reads the caller-owned message state on each composition, so any change to that state shows
 * up on the next recomposition.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class FeedbackMessageContent(
    private val messageState: MutableState<String?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Text(
            text = messageState.value ?: "",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 4.dp),
            // messages reporting a failure are shown in the warning colour
            color = if ((messageState.value ?: "").contains("失败")) {
                PkTheme.sick
            } else {
                PkTheme.primaryGreen
            },
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}
