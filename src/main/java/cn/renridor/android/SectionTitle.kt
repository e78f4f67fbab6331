package cn.renridor.android

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** 卡片内的小节标题，副标题为空时不显示。 */
@Composable
internal fun SectionTitle(title: String, subtitle: String) {
    Column {
        Text(title, color = PkTheme.primaryText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        if (subtitle.isNotEmpty()) Text(subtitle, color = PkTheme.secondaryText, fontSize = 13.sp)
    }
}
