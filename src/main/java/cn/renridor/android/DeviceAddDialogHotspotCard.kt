/*
 * Adds the hotspot instructions to the caller's column: a text step, two buttons that open other
 * screens, and, when needed, a code field with a scan button. Every control is disabled while
 * busy. A typed or scanned code lands in the shared code state for the caller's submit to use.
 */
package cn.renridor.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import org.json.JSONObject

/**
 * The hotspot page's steps: join the stand's ParrotStand- hotspot, set the home Wi-Fi on its page
 * (http://192.168.4.1/), and, unless a recovery or a kept claim names the device, give its bind code.
 */
@Composable
internal fun ColumnScope.DeviceAddDialogHotspotCard(
    recovery: JSONObject?,
    context: Context,
    ble: AndroidDeviceBluetooth,
    qrScanner: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>,
    busy: MutableState<Boolean>,
    pendingClaim: MutableState<String?>,
    addMode: MutableState<String>,
    discoveryFlow: MutableState<Boolean>,
    nearbySelection: MutableState<NearbyStand?>,
    code: MutableState<String>,
) {
    // The numbering continues the caller's steps, so this text follows whatever the caller places
    // above it.
    Text("2. 在站架页面选择家中 Wi-Fi 并输入密码，站架会自动联网。", color = standMuted, fontSize = 12.sp)
    // Opens the system Wi-Fi screen, where the phone joins the stand's hotspot.
    OutlinedButton(onClick = { context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }, enabled = !busy.value) {
        Text("打开 Wi-Fi 设置")
    }
    // runCatching keeps a tap harmless when no app can open the page.
    OutlinedButton(
        onClick = { runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://192.168.4.1/"))) } },
        enabled = !busy.value,
    ) { Text("打开站架配网页面") }
    // A recovery or a kept claim already identifies the device, so the code field is shown only
    // when neither is present.
    if (recovery == null && pendingClaim.value == null) {
        // Input is cut to 32 characters, the same limit the dialog applies to scanned codes.
        OutlinedTextField(
            value = code.value,
            onValueChange = { code.value = it.take(32) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value,
            label = { Text("设备绑定码") },
        )
        // Hands the launcher and the step states to scanCode. The result comes back through the
        // dialog's qrScanner callback, which claims it unless addMode is verifyStandLabel.
        TextButton(onClick = { ble.scanCode(qrScanner, addMode, discoveryFlow, nearbySelection) }, enabled = !busy.value) {
            Text("扫描绑定码")
        }
    }
}
