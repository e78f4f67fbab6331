/*
 * Draws a segmented switch with one equal-width segment per AuthMethod entry, in declaration
 * order. Tapping a segment only reports its method through onSelect, so which segment is
 * highlighted follows the caller's method argument.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The two sign-in methods as segments; the selected one is filled green.
 */
@Composable
internal fun AuthTabs(method: AuthMethod, onSelect: (AuthMethod) -> Unit) {
    // Clip comes before background so the grey track gets rounded corners, and the 4dp padding
    // insets the segments inside it.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(PkTheme.unknownBackground).padding(4.dp)
    ) {
        AuthMethod.entries.forEach { option ->
            val selected = option == method
            // PhoneCode is labelled as code login and every other entry as password login. The
            // click handler sits before the vertical padding, so the padded height is tappable
            // too.
            Text(
                text = if (option == AuthMethod.PhoneCode) "验证码登录" else "密码登录",
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (selected) PkTheme.primaryGreen else Color.Transparent)
                    .appClickable { onSelect(option) }
                    .padding(vertical = 10.dp),
                color = if (selected) Color.White else PkTheme.secondaryText,
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                textAlign = TextAlign.Center,
            )
        }
    }
}
