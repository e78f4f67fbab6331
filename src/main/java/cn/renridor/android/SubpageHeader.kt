/*
 * Top bar for secondary pages: a back icon button that calls onBack, followed by the title with an
 * optional subtitle beneath it.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 二级页面顶部：返回按钮、标题和副标题。 */
@Composable
internal fun SubpageHeader(title: String, subtitle: String, onBack: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The contentDescription is the text accessibility services announce for this button.
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = PkTheme.primaryText)
        }
        Column {
            Text(title, color = PkTheme.primaryText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // An empty subtitle leaves out the second line entirely rather than drawing an empty
            // Text.
            if (subtitle.isNotEmpty()) Text(subtitle, color = PkTheme.secondaryText, fontSize = 13.sp)
        }
    }
}
