/*
 * Draws a subpage header with a fixed title and subtitle as a lazy list item, passing onBack
 * straight through.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class FeedbackHeaderItem(
    private val onBack: () -> Unit,
) {
    @Composable
    fun invoke(p1: LazyItemScope) {
        SubpageHeader("帮助反馈", "提交问题与建议", onBack)
    }
}
