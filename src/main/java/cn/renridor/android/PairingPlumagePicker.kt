/*
 * Shows a dialog for one parent's plumage, with a radio list for the single colour and a checkbox
 * list for carried genes. It holds no state of its own: every tap is reported through
 * onColorChange or onSplitToggle. The caller must pass the new color and selectedSplitIds back in
 * before the marks move.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 一只亲鸟的羽色选择：单选颜色，多选携带基因。 */
@Composable
internal fun PairingPlumagePicker(
    role: PairingPlumageRole,
    colorOptions: List<String>,
    splitOptions: List<PlumageSplitOption>,
    color: String,
    selectedSplitIds: Set<String>,
    onColorChange: (String) -> Unit,
    onSplitToggle: (PlumageSplitOption) -> Unit,
    onDismiss: () -> Unit,
) {
    // Both the confirm button and an outside tap call onDismiss, so there is no cancel path. Each
    // change was already reported when it was tapped and is not reverted.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("完成") } },
        title = { Text("${role.title} 羽色", color = role.accent) },
        text = {
            Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState())) {
                Text("颜色", color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                colorOptions.forEach { option ->
                    Row(
                        Modifier.fillMaxWidth().appClickable { onColorChange(option) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // With onClick = null the whole row is the only click target, so a tap on
                        // the radio and a tap on its label do the same thing.
                        RadioButton(selected = option == color, onClick = null)
                        Text(option, fontSize = 14.sp)
                    }
                }
                // The heading appears only when there are split options; with an empty list the
                // loop below draws nothing either.
                if (splitOptions.isNotEmpty()) {
                    Text("携带基因（split）", color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
                splitOptions.forEach { option ->
                    Row(
                        Modifier.fillMaxWidth().appClickable { onSplitToggle(option) },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // A selected id is matched against option.id, so an id with no matching
                        // option in splitOptions is simply not shown.
                        Checkbox(checked = option.id in selectedSplitIds, onCheckedChange = null)
                        Text("携带${option.name}", fontSize = 14.sp)
                    }
                }
            }
        },
    )
}
