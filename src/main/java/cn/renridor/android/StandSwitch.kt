/*
 * A Material 3 Switch in the stand colors: a white thumb in both states, a standGreen track when
 * on, and a standLine track and border when off. Disabled colors keep the library defaults.
 */
package cn.renridor.android

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** 站架页面的绿色开关。 */
@Composable
internal fun StandSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White,
            checkedTrackColor = standGreen,
            uncheckedThumbColor = Color.White,
            uncheckedTrackColor = standLine,
            uncheckedBorderColor = standLine,
        ),
    )
}
