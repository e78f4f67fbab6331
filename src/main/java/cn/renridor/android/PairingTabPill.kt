/*
 * Draws one pill of a segmented switch. The caller owns the selection and passes selected, and the
 * pill only reports taps through onClick.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 分段切换中的一个胶囊；选中时白底绿字。 */
@Composable
internal fun PairingTabPill(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The caller's modifier comes first, so any weight or width it sets sizes the pill. The 999 dp
    // radius makes the ends fully round at any height, and clipping before background keeps the
    // white fill inside that shape.
    Box(
        modifier.clip(RoundedCornerShape(999.dp))
            .background(if (selected) Color.White else Color.Transparent)
            .appClickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = if (selected) PkTheme.primaryGreen else PkTheme.secondaryText,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}
