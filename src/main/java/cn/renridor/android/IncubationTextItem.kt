/*
 * Draws one incubation-record string as a padded lazy-list row, colored by a substring test.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 孵化记录中的纯文本条目，含"失败"时以病态色显示，否则以主绿色显示
 */
internal class IncubationTextItem(
    private val text: String
) {
    /**
     * Because invoke is a member extension, callers need this item and a LazyItemScope receiver
     * both in scope.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The substring can sit anywhere in the text, so "第二天孵化失败" gets PkTheme.sick.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 16.dp),
            color = if (text.contains("失败")) PkTheme.sick else PkTheme.primaryGreen,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
