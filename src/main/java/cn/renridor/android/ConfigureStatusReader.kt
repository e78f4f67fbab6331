/*
 * Polls provisioning status once: decodes read(6) into WifiProvisionStatus and builds a diagnostic
 * summary line. The caller must pass the same Ref on every poll, so consecutive identical
 * summaries are logged only once.
 */
package cn.renridor.android

import android.annotation.SuppressLint
import android.util.Log
import kotlin.jvm.internal.Ref

@SuppressLint("MissingPermission")
internal suspend fun AndroidDeviceBluetooth.readConfigureStatus(
    generation: Int,
    bluetooth: AndroidDeviceBluetooth,
    lastDiagnostic: Ref.ObjectRef<String?>
): WifiProvisionStatus {
    // Fails fast with IllegalStateException when the connection was replaced or dropped, before
    // reading.
    check(generation == bluetooth.epoch && bluetooth.connected) {
        "蓝牙已断开，请重新连接后重试"
    }
    val status = WifiProvisionStatus.decode(bluetooth.read(6))
    val diagnostic = "version=${status.diagnosticVersion} phase=${status.wifiPhase} " +
        "category=${status.wifiReason} raw=${status.rawWifiReason} attempt=${status.wifiAttempt}"
    // Only log when the diagnostic changes between polls
    if (diagnostic != lastDiagnostic.element) {
        Log.i("StandProvision", diagnostic)
        lastDiagnostic.element = diagnostic
    }
    return status
}
