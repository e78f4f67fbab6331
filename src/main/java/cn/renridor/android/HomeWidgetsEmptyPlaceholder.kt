/*
 * Shows a glass card with a hint and two tappable labels, and passes each tap straight to onReset
 * or onEnterEditMode. Nothing here changes the widget layout itself.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 首页组件全部隐藏时的提示：恢复默认，或进入编辑后逐个添加。 */
@Composable
internal fun HomeWidgetsEmptyPlaceholder(onReset: () -> Unit, onEnterEditMode: () -> Unit, modifier: Modifier = Modifier) {
    GlassCard(modifier) {
        Text("首页组件已全部隐藏", color = PkTheme.secondaryText, fontSize = 14.sp)
        // The actions sit 8dp below the hint with 16dp between them. Both are green text rather
        // than buttons.
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Text("恢复默认", color = PkTheme.primaryGreen, fontSize = 14.sp, modifier = Modifier.appClickable(onClick = onReset))
            Text("编辑组件", color = PkTheme.primaryGreen, fontSize = 14.sp, modifier = Modifier.appClickable(onClick = onEnterEditMode))
        }
    }
}
