/*
 * The outlined counterpart of StandPrimaryButton: the same 12 dp shape, a 1 dp standLine border
 * and standGreen content, with the modifier, enabled flag and content handed straight to
 * OutlinedButton.
 */
package cn.renridor.android

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 站架页面的描边按钮。 */
@Composable
internal fun StandSecondaryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // The border color is fixed, so it stays standLine when the button is disabled; only the
    // content color follows the disabled defaults.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, standLine),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = standGreen),
        content = content,
    )
}
