/*
 * Stacks the error message above an optional note, and shows the note whenever a claimed device is
 * held.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/** The add dialog's failure; a device claimed before it stays in the account, which it says. */
@Composable
internal fun DeviceAddDialogErrorText(message: String, claimedDevice: MutableState<JSONObject?>) {
    // Padded and spaced so the message and the note read as one block inside the sheet.
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(message, color = Color(0xFFAF442B), fontSize = 14.sp)
        // Reads the shared claimedDevice state, so the note appears or disappears as soon as a
        // claim is stored or cleared elsewhere.
        if (claimedDevice.value != null) Text("设备已添加到账号，可在设备列表中查看。", color = standMuted, fontSize = 12.sp)
    }
}
