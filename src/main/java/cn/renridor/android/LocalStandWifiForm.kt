/*
 * Collects an SSID from the home Wi-Fi picker and a password, then hands both field states, the
 * message state and onSubmit to standWifiSubmit in a coroutine. The busy flag is owned by the
 * caller and only changed here through onBusyChange. The fields and message are remembered per
 * address, so another stand starts with empty fields.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** The home Wi-Fi of the stand at [address], sent by [onSubmit] through standWifiSubmit. */
@Composable
internal fun LocalStandWifiForm(
    address: String,
    busy: Boolean,
    onBusyChange: (Boolean) -> Unit,
    onSubmit: suspend (String, String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val ssid = remember(address) { mutableStateOf("") }
    val password = remember(address) { mutableStateOf("") }
    val message = remember(address) { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Picking a different network clears the typed password; picking the same one keeps it.
        HomeWifiPicker(ssid = ssid.value, onSelected = {
            if (ssid.value != it) password.value = ""
            ssid.value = it
        }, enabled = !busy)
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
            label = { Text("Wi-Fi 密码") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
        // Whatever standWifiSubmit writes into message is shown only when it is not blank.
        if (message.value.isNotBlank()) Text(message.value, color = standMuted, fontSize = 13.sp)
        // Busy is raised before the coroutine starts, so the button is disabled from the next
        // frame; an empty password is allowed, but an SSID is not.
        StandPrimaryButton(
            onClick = {
                onBusyChange(true)
                scope.launch { standWifiSubmit(onSubmit, null, onBusyChange, ssid, password, message) }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy && ssid.value.isNotBlank(),
        ) { Text("连接 Wi-Fi") }
    }
}
