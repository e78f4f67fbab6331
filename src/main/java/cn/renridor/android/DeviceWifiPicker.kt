/*
 * Shows a modal dialog that lists network names as full-width buttons. Tapping one passes its name
 * to onSelect, and the confirm button calls onRefresh. The caller owns both the list and the
 * selected value, so the dialog only shows them and reports choices back.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun DeviceWifiPicker(
    networks: List<String>,
    selected: String,
    hint: String,
    enabled: Boolean,
    onSelect: (String) -> Unit,
    onRefresh: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The enabled flag turns off refresh and every network button but not dismiss, so the dialog
    // can always be closed.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onRefresh, enabled = enabled) { refreshLabel() } },
        dismissButton = { TextButton(onClick = onDismiss) { dismissLabel() } },
        title = { titleText() },
        text = {
            Column(
                Modifier.fillMaxWidth().heightIn(max = 360.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(hint)
                // The column is capped at 360dp and scrolls, so long lists stay inside the dialog;
                // an empty list shows only the hint.
                networks.forEach { item ->
                    OutlinedButton(
                        onClick = { onSelect(item) },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                        enabled = enabled,
                    ) {
                        Text(item, Modifier.weight(1f))
                        // An item is marked only when its text exactly equals selected, so
                        // duplicate names would all be marked.
                        if (item == selected) Text("✓")
                    }
                }
            }
        },
    )
}
