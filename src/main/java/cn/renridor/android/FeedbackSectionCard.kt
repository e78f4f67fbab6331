/*
 * Wraps a feedback page section in a GlassCard with 10dp side margins and 14dp inner padding. The
 * title is drawn above the caller's content.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A titled card of the feedback page. */
@Composable
internal fun FeedbackSectionCard(title: String, content: @Composable () -> Unit) {
    GlassCard(Modifier.padding(horizontal = 10.dp), contentPadding = 14.dp) {
        // The 8dp bottom padding separates the title from the content below.
        Text(title, Modifier.padding(bottom = 8.dp), color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        content()
    }
}
