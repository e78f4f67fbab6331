/*
 * Renders a centred card with two text lines and a button, for when no records match. The button
 * resets all four filter states at once. These states come in from outside, so the reset reaches
 * everything that reads them. Content is an extension on LazyItemScope, so it can only be called
 * inside a lazy list's item block.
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
import java.time.LocalDate

/**
 * Holds references to the caller's states rather than copies of their values, so writes made here
 * change what the caller sees.
 */
internal class QuickRecordsEmptyItem(
    private val searchText: MutableState<String>,
    private val startDate: MutableState<LocalDate?>,
    private val endDate: MutableState<LocalDate?>,
    private val chipFilter: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        GlassCard(modifier = Modifier.padding(horizontal = 16.dp), cornerRadius = 18.dp) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("没有找到匹配记录", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                Text("换个关键词再试试", color = PkTheme.hintText, fontSize = 13.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                // Empties the search text, clears both dates to null and sets the chip filter back
                // to "全部", undoing every filter in one click.
                PrimaryButton("清除筛选", onClick = { searchText.value = ""; startDate.value = null; endDate.value = null; chipFilter.value = "全部" })
            }
        }
    }
}
