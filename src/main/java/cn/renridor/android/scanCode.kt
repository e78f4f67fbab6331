package cn.renridor.android

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions

/**
 * Opens the camera scanner (DeviceQrCaptureActivity) for a device's bind code. Outside the check
 * of a connected stand's label, a scanned code replaces the nearby stand: its link closes first.
 */
internal fun AndroidDeviceBluetooth.scanCode(
    qrScanner: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>,
    addMode: MutableState<String>,
    discoveryFlow: MutableState<Boolean>,
    nearbySelection: MutableState<NearbyStand?>,
) {
    if (addMode.value != "verifyStandLabel") {
        close()
        discoveryFlow.value = false
        nearbySelection.value = null
    }
    qrScanner.launch(
        ScanOptions()
            .setCaptureActivity(DeviceQrCaptureActivity::class.java)
            .setPrompt("对准设备机身或标签上的绑定码")
            .setBeepEnabled(false)
            .setOrientationLocked(true)
    )
}
