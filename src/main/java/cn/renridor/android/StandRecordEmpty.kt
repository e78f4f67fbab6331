/*
 * Shows a centered, muted line with 18 dp of vertical space, used in place of an empty record
 * list.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 记录列表为空时居中显示的一行说明。 */
@Composable
internal fun StandRecordEmpty(title: String) {
    // fillMaxWidth is what lets the center alignment take effect across the whole row.
    Text(
        title,
        Modifier.fillMaxWidth().padding(vertical = 18.dp),
        color = standMuted,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
    )
}
