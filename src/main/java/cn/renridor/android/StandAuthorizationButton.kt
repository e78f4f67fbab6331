/*
 * Adds a hint line and a secondary button to a column; the button calls deviceDetailNavigate with
 * "authorization" on the given navigation list.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.StandAuthorizationButton(navigation: SnapshotStateList<String>) {
    Text("选择这台设备可以照护的鹦鹉，保存后联网同步。", color = standMuted, fontSize = 12.sp)
    // Keyed on navigation, so the same click lambda survives recomposition until the list changes.
    StandSecondaryButton(
        onClick = remember(navigation) {
            {
                deviceDetailNavigate(navigation, "authorization")
            }
        },
    ) {
        Text("投喂 / 喂水 / 举高")
    }
}
