/*
 * Draws a small section title in the muted colour, semi-bold at 13sp, used to set groups of
 * information rows apart.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 设备信息页中一组信息行的小标题。 */
@Composable
internal fun StandInformationHeading(title: String) {
    // Only top padding is given, so the extra space falls between the title and whatever sits
    // above it, not below.
    Text(
        title,
        Modifier.padding(top = 10.dp),
        color = standMuted,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
