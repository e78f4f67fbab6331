/*
 * Draws the feedback card inside a lazy list item and fills it with one of three things: a loading
 * placeholder, an empty-list placeholder, or one FeedbackMineRow per submitted item. The loading
 * flag and the list both live in MutableState objects owned by the caller. Reading their values
 * here makes the card recompose when either one changes. Loading wins over content, so while the
 * flag is true no rows are drawn, even if the list already holds items.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class FeedbackSectionContent(
    private val isLoadingState: MutableState<Boolean>,
    private val feedbacksState: MutableState<List<FeedbackMineItem>>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        FeedbackSectionCard("我的反馈") {
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The branches are checked in order. With loading false and an empty list, the
                // empty text shows. With loading true and three items, only the loading text
                // shows.
                when {
                    isLoadingState.value -> {
                        Text(
                            text = "加载中...",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 10.dp),
                            color = PkTheme.secondaryText,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center
                        )
                    }

                    // This branch is reached only once loading is false, so an empty list here
                    // means the fetch finished with no items.
                    feedbacksState.value.isEmpty() -> {
                        Text(
                            text = "暂时没有提交过反馈",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 10.dp),
                            color = PkTheme.secondaryText,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center
                        )
                    }

                    else -> {
                        // Rows sit directly in the Column, not as separate lazy items, so every
                        // row is composed at once, spaced 6dp apart.
                        feedbacksState.value.forEach { FeedbackMineRow(it) }
                    }
                }
            }
        }
    }
}
