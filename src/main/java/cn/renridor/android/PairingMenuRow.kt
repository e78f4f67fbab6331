/*
 * Shows a title and the current value in one tappable row that opens a dropdown of options. The
 * menu's open state lives only inside this composable. Picking an option closes the menu and then
 * reports the choice to the caller.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 标题加当前值的一行，点按后从 [options] 中选择。 */
@Composable
internal fun PairingMenuRow(title: String, value: String, options: List<String>, onSelect: (String) -> Unit) {
    // The open state is remembered locally, so the caller never sees it, and it resets when the
    // row leaves composition.
    var expanded by remember { mutableStateOf(false) }
    // The Box is the shared parent of the row and the DropdownMenu, so the menu is positioned
    // against the row.
    Box {
        Row(
            Modifier.fillMaxWidth().appClickable { expanded = true }.padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, color = PkTheme.secondaryText, fontSize = 14.sp, modifier = Modifier.weight(1f))
            Text("$value ▾", color = PkTheme.primaryText, fontSize = 14.sp)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Nothing checks that value is one of the options, and an empty list opens an empty
            // menu.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        expanded = false
                        onSelect(option)
                    },
                )
            }
        }
    }
}
