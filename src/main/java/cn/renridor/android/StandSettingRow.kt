/*
 * Builds one settings row in one of three shapes, chosen by which lambdas are passed. With
 * control, the control sits on the right. With only onClick, the whole row is clickable through
 * appClickable and shows a chevron. With neither, the row is plain text. enabled dims the text
 * column and goes to appClickable, but it is not passed to control, which has to handle its own
 * disabled state.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 站架设置的一行：标题和说明在左，右侧是 control；没有 control 而有 onClick 时整行可点，右侧显示箭头。
 */
@Composable
internal fun StandSettingRow(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
    control: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.appClickable(enabled, onClick) else Modifier)
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f).alpha(if (enabled) 1f else 0.5f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(title, color = standText, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            // Only an empty subtitle drops the second line; a blank but non-empty one still takes
            // space.
            if (subtitle.isNotEmpty()) Text(subtitle, color = standMuted, fontSize = 12.sp, lineHeight = 19.sp)
        }
        // control takes precedence: when both are given, the row stays clickable but shows no
        // chevron.
        if (control != null) {
            control()
        } else if (onClick != null) {
            Icon(Icons.Default.KeyboardArrowRight, contentDescription = null, tint = standMuted, modifier = Modifier.size(22.dp))
        }
    }
}
