/*
 * Draws the home widget editing hint and a "完成" label in one glass-card row. The toolbar holds no
 * state: a tap on "完成" only calls onDone, and the caller decides how edit mode ends.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 编辑首页组件时的提示条，“完成”退出编辑。 */
@Composable
internal fun HomeWidgetEditToolbar(onDone: () -> Unit, modifier: Modifier = Modifier) {
    GlassCard(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the hint all the width the done label leaves, so a long hint wraps
            // instead of pushing "完成" out of the row.
            Text("正在编辑首页组件：可上移、下移、隐藏或添加", color = PkTheme.secondaryText, fontSize = 13.sp, modifier = Modifier.weight(1f))
            Text(
                "完成",
                color = PkTheme.primaryGreen,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 12.dp).appClickable(onClick = onDone),
            )
        }
    }
}
