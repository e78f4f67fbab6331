/*
 * Shows the row's button label: while starting is true, a small white spinner and a 10 dp gap come
 * before the in-progress text, and otherwise only the start text appears.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.StandServoTrimButtonLabel(starting: MutableState<Boolean>) {
        // The spinner and the text both read starting.value, so changing that state redraws the
        // label in its other form.
        if (starting.value) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
        }
        Text(if (starting.value) "正在连接并准备…" else "连接并开始", color = Color.White)
}
