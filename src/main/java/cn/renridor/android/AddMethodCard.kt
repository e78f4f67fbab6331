/*
 * Draws one option card for adding a device: a full-width light green surface with 16dp corners
 * holding the title, a muted subtitle and then the caller's content in a single column spaced 8dp
 * apart.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One way of adding a device in the add dialog: its title and hint over its controls. */
@Composable
internal fun AddMethodCard(title: String, subtitle: String, content: @Composable ColumnScope.() -> Unit) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = Color(0xFFEAF4EE)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = standText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = standMuted, fontSize = 12.sp)
            // content runs in this ColumnScope, so the caller's controls stack under the subtitle
            // with the same 8dp spacing and 14dp inset.
            content()
        }
    }
}
