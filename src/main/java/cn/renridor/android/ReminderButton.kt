/*
 * Shows a stand-styled secondary button, labelled for schedule management, that navigates to the
 * reminders route.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

@Composable
internal fun ColumnScope.ReminderButton(navigation: SnapshotStateList<String>) {
    // Keyed on navigation, so the same click lambda is reused across recompositions until a
    // different list is passed.
    val onClick = remember(navigation) { { deviceDetailNavigate(navigation, "reminders") } }
    StandSecondaryButton(onClick) {
        Text("日程管理")
    }
}
