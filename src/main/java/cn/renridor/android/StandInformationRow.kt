/*
 * Lays out a label-and-value row in two overloads. The general one takes any composable content
 * for the value side, and the text overload puts a single end-aligned Text into it, so both share
 * one layout and one divider.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 设备信息页的一行：左侧名称，右侧的值由 content 靠右画出，行下有分隔线。 */
@Composable
internal fun StandInformationRow(label: String, content: @Composable RowScope.() -> Unit) {
    // The 44dp minimum keeps short rows at a uniform height while letting wrapped text grow the
    // row; children are centred vertically.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 44.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weights 1 and 2 split the width left after the 12dp gap in a 1:2 ratio, e.g. a 300dp row
        // leaves 288dp: a 96dp label and a 192dp value area.
        Text(label, Modifier.weight(1f), color = standMuted, fontSize = 14.sp)
        // spacedBy with Alignment.End packs the content's children against the right edge, 4dp
        // apart.
        Row(
            Modifier.weight(2f),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
    // The divider is emitted after the Row, not inside it, so it lands beneath the row in the
    // caller's column.
    HorizontalDivider(color = standLine)
}

/** 设备信息页的一行文字值。 */
@Composable
internal fun StandInformationRow(label: String, value: String) {
    StandInformationRow(label) {
        // weight(2f, false) caps long text at the inner row's width so it wraps there, while short
        // text keeps its own width and stays at the right edge.
        Text(value, Modifier.weight(2f, false), color = standText, fontSize = 14.sp, textAlign = TextAlign.End)
    }
}
