/*
 * Wraps a device-page section in a full-width white card with a thin rounded border. The caller's
 * content runs inside a padded column, after an optional title.
 */
package cn.renridor.android

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 设备页的白色卡片；标题为空时不显示标题。 */
@Composable
internal fun DeviceCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(13.dp),
        colors = CardDefaults.cardColors(Color.White),
        border = BorderStroke(1.dp, Color(0xFFE1EAE4)),
    ) {
        // Children, the title included, are spaced 9 dp apart. spacedBy only adds space between
        // children, so an empty title leaves no gap above the content.
        Column(Modifier.fillMaxWidth().padding(15.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            if (title.isNotEmpty()) Text(title, color = standText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            content()
        }
    }
}
