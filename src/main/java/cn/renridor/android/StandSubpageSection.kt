/*
 * Stacks an optional title, an optional detail line and the caller's content in a full-width
 * column with 10 dp gaps.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 站架子页面的一段内容；标题为空时不显示标题，说明为空时不显示说明。 */
@Composable
internal fun StandSubpageSection(
    title: String = "",
    modifier: Modifier = Modifier,
    detail: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The title is skipped only when empty, but detail only when null, so an empty detail
        // string still adds a line and a gap.
        if (title.isNotEmpty()) Text(title, color = standText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        if (detail != null) Text(detail, color = standMuted, fontSize = 12.sp, lineHeight = 19.sp)
        content()
    }
}
