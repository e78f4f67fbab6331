package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.RefreshLabel(stand: Boolean) {
    // Stand screens use standGreen text; other screens use white.
    Text("刷新", color = if (stand) standGreen else Color.White)
}
