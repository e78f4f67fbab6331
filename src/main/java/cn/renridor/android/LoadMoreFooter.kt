/*
 * Footer for a paged list that shows whether more items remain and, on tap, enlarges the shared
 * limit state that the caller uses as its page size. hasMore and isLoading are only read here, and
 * limit is the only state this class writes.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class LoadMoreFooter(
    private val hasMore: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val limit: MutableState<Int>,
) {
    @Composable
    operator fun invoke() {
        val text = if (hasMore.value) "加载更多" else "已全部加载"
        val modifier = Modifier.fillMaxWidth()
        // This is true only when more remains and no load is running; for example, hasMore true
        // with isLoading true gives false.
        val canLoadMore = hasMore.value && !isLoading.value
        // Each tap raises the page size by 10, up to 50.
        val onLoadMore = remember {
            {
                // For example, 30 becomes 40, 45 becomes 50, and 50 stays 50. The lambda reads
                // limit.value each time it runs, so remembering it once does not freeze the value.
                limit.value = (limit.value + 10).coerceAtMost(50)
            }
        }
        Text(
            text,
            modifier = modifier.appClickable(canLoadMore, onLoadMore)
                .padding(vertical = 8.dp),
            color =
                if (hasMore.value) {
                    // Colour, size and weight all follow hasMore, so the loadable state stands out
                    // and the finished state is muted.
                    Color(0xFF4F46E5)
                } else {
                    PkTheme.hintText
                },
            fontSize =
                if (hasMore.value) {
                    14.sp
                } else {
                    13.sp
                },
            fontWeight =
                if (hasMore.value) {
                    FontWeight.Medium
                } else {
                    FontWeight.Normal
                },
            textAlign = TextAlign.Center,
        )
    }
}
