/*
 * Runs the Bluetooth Wi-Fi setup with the entered credentials and clears the password on success.
 * It then either shows a message or calls onSaved. Failures land in message, and busy is always
 * reset.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

internal suspend fun standWifiSubmit(
    bluetoothSetup: suspend (String, String) -> Unit,
    onSaved: (() -> Unit)?,
    setBusy: (Boolean) -> Unit,
    ssid: MutableState<String>,
    password: MutableState<String>,
    message: MutableState<String>
) {
    try {
        bluetoothSetup(
            ssid.value,
            password.value
        )
        password.value = ""
        if (onSaved == null) {
            message.value = "家中 Wi-Fi 已连接。"
        } else {
            onSaved()
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        message.value = error.message ?: ""
    } finally {
        setBusy(false)
    }
}
