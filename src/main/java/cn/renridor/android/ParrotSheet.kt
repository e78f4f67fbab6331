/*
 * Shows an in-page bottom sheet over a dimmed full-screen scrim, with a bold title followed by the
 * caller's content in a column spaced 12dp apart. A tap on the scrim and the system back press
 * both call onDismiss. Taps on the sheet itself are consumed so they never reach the scrim's click
 * handler.
 */
package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 页面内的底部面板（带输入框的表单用它）：点遮罩或返回键关闭。 */
@Composable
internal fun ParrotSheet(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Back is intercepted for as long as the sheet stays in composition, so the caller has to
    // remove the sheet for back to reach anything else.
    BackHandler(onBack = onDismiss)
    // imePadding is last in the scrim's chain, so the dimmed background still fills the screen
    // while the sheet at the bottom is pushed up above the keyboard.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)).appClickable(onClick = onDismiss).imePadding()) {
        // The empty detectTapGestures consumes taps on the sheet; without it, a tap inside the
        // form would fall through to the scrim's click and close the sheet.
        Column(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                .background(Color.White, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .pointerInput(Unit) { detectTapGestures { } }.navigationBarsPadding().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, color = PkTheme.primaryText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            content()
        }
    }
}
