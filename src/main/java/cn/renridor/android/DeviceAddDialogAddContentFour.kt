/*
 * Draws the QR/barcode fallback step of the add-device dialog inside a parent Column: a green hint
 * label, a full-width scan button and a grey note below it. It keeps no state of its own. The
 * launcher and the add-mode, discovery and nearby-selection holders all come from the caller and
 * are handed to ble.scanCode when the button is pressed.
 */
package cn.renridor.android

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions

@Composable
internal fun ColumnScope.DeviceAddDialogAddContentFour(
    ble: AndroidDeviceBluetooth,
    qrScanner: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>,
    busy: MutableState<Boolean>,
    addMode: MutableState<String>,
    discoveryFlow: MutableState<Boolean>,
    nearbySelection: MutableState<NearbyStand?>,
) {
    Text("备用方式 · 无需手动输入", color = Color(0xFF047857), fontSize = 12.sp)

    // Disabled while busy is true, so a scan cannot be started during another operation. The
    // states are passed as MutableState holders rather than their current values, which lets
    // scanCode change them.
    Button(
        onClick = { ble.scanCode(qrScanner, addMode, discoveryFlow, nearbySelection) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy.value,
        shape = RoundedCornerShape(10.dp),
    ) { Text("扫描二维码 / 条形码绑定") }

    Text(
        "绑定成功后，自动进入设备管理页",
        color = Color(0xFF70857A),
        fontSize = 12.sp,
    )
}
