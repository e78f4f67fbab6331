/*
 * Shows the feedback text section: a text input bound to the caller-owned content state and,
 * beneath it, a right-aligned counter of how many characters out of 500 are stored. Each edit is
 * cut to 500 characters before it is written back, so the state and the counter never go above
 * that limit.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the caller's state rather than its own, so the capped text written here is what any other
 * reader of the same state sees.
 */
internal class FeedbackContentItem(
    private val content: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        FeedbackSectionCard(
            title = "反馈内容",
            content = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Truncation happens on every change. For example, pasting 520 characters
                    // stores only the first 500. Length counts UTF-16 units, so an emoji uses two.
                    FeedbackTextInput(
                        label = "反馈内容",
                        hint = "请描述您遇到的问题或建议（必填，最多500字）",
                        value = content.value,
                        onValueChange = { content.value = it.take(500) },
                    )
                    // Reads the same state as the input, so it shows, for example, "37/500" right
                    // after each edit recomposes.
                    Text(
                        text = "${content.value.length}/500",
                        modifier = Modifier.fillMaxWidth(),
                        color = PkTheme.hintText,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.End,
                    )
                }
            },
        )
    }
}
