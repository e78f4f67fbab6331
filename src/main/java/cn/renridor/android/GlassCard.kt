/*
 * Draws a full-width card with rounded corners, a thin border, a slight shadow and a mostly opaque
 * white fill, and lays out its content in a padded column.
 */
package cn.renridor.android

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 白色半透明圆角卡片，内容纵向排列。 */
@Composable
internal fun GlassCard(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 16.dp,
    contentPadding: Dp = 16.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first and fillMaxWidth is chained after it, so caller padding,
    // as in HomeQuickActionsCard, insets the card itself rather than its contents.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(cornerRadius),
        color = Color.White.copy(alpha = 0.92f),
        border = BorderStroke(1.dp, PkTheme.border),
        shadowElevation = 2.dp,
    ) {
        // contentPadding is applied inside the surface, so the content is inset from the border.
        Column(Modifier.padding(contentPadding), content = content)
    }
}
