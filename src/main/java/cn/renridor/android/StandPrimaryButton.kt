/*
 * Wraps the Material 3 Button in the stand pages' 12 dp rounded shape, with a standGreen container
 * and white content. The caller's modifier, enabled flag and row content pass through unchanged.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** 站架页面的实心绿色按钮。 */
@Composable
internal fun StandPrimaryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // Disabled colors are not overridden, so a disabled button falls back to the Material
    // defaults.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = standGreen, contentColor = Color.White),
        content = content,
    )
}
