/*
 * Shows a secondary button that calls deviceDetailNavigate with the shared navigation list and the
 * "training" route.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

@Composable
internal fun ColumnScope.DeviceDetailTrainingButton(navigation: SnapshotStateList<String>) {
    // Unlike the feeding button, this one has no busy check.
    StandSecondaryButton(
        onClick = { deviceDetailNavigate(navigation, "training") }
    ) {
        Text("训练模式")
    }
}
