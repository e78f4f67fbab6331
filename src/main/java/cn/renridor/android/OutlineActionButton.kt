/*
 * Draws a full-width outlined button, 46dp tall with 14dp corners, whose border and label both use
 * the theme's primary green. It keeps no state and passes taps straight to onClick.
 */
package cn.renridor.android

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 描边样式的次要操作按钮。 */
@Composable
internal fun OutlineActionButton(text: String, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(46.dp),
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, PkTheme.primaryGreen),
    ) {
        // The label colour is set here so it matches the border instead of the button's default
        // content colour.
        Text(text, color = PkTheme.primaryGreen, fontSize = 15.sp)
    }
}
