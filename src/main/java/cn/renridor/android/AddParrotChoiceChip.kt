package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 可选胶囊：选中时以 [color] 描边着色，[permissionHint] 显示在名称下方。 */
@Composable
internal fun AddParrotChoiceChip(label: String, permissionHint: String?, selected: Boolean, enabled: Boolean, color: Color, onClick: () -> Unit) {
    Column(
        Modifier.alpha(if (enabled) 1f else 0.5f).clip(RoundedCornerShape(12.dp))
            .background(if (selected) color.copy(alpha = 0.12f) else Color.White)
            .border(1.dp, if (selected) color else PkTheme.border, RoundedCornerShape(12.dp))
            .appClickable(enabled, onClick).padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        Text(label, color = if (selected) color else PkTheme.primaryText, fontSize = 14.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium)
        if (permissionHint != null) Text(permissionHint, color = PkTheme.hintText, fontSize = 11.sp)
    }
}
