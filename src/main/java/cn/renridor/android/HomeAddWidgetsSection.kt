/*
 * Lists the home widgets that can be added in a card, one row per widget, with its title and an
 * add link that passes that widget to onAdd.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 编辑模式下可添加回首页的组件。 */
@Composable
internal fun HomeAddWidgetsSection(
    availableHomeWidgets: List<HomeWidgetID>,
    modifier: Modifier = Modifier,
    onAdd: (HomeWidgetID) -> Unit,
) {
    GlassCard(modifier) {
        Text("添加组件", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // An empty list leaves only the heading in the card.
        availableHomeWidgets.forEach { widget ->
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(widget.title, color = PkTheme.primaryText, fontSize = 14.sp, modifier = Modifier.weight(1f))
                // The link calls onAdd with this row's own widget. This section does not remove
                // the widget from availableHomeWidgets itself.
                Text("添加", color = PkTheme.primaryGreen, fontSize = 14.sp, modifier = Modifier.appClickable { onAdd(widget) })
            }
        }
    }
}
