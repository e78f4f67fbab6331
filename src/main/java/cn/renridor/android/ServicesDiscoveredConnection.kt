/*
 * Runs the connection session once GATT services are discovered. It first verifies, when required,
 * that the device's hardware id matches the expected or advertised one, and stores a per-hardware
 * voice flag. Bound devices then set up subscriptions and authorization. A polling loop follows
 * that reads provisioning status or readings every 500 ms until cancelled or superseded. Any
 * non-cancellation failure sets the message and closes the connection.
 */
package cn.renridor.android

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.SystemClock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.servicesDiscoveredConnection(bluetooth: AndroidDeviceBluetooth, gatt: BluetoothGatt, generation: Int) {
        try {
            // Verification runs for an unbound device (id 0) that has an expected hardware or asks
            // for discovery identity, or whenever verifyHardware is set.
            if (bluetooth.id == 0 && (bluetooth.hardware.isNotBlank() || bluetooth.discoverIdentity) || bluetooth.verifyHardware) {
                val hardware = discoveredStandHardware(bluetooth.read(8).toString(Charsets.US_ASCII))
                    ?: error("设备暂不支持附近添加，请扫描机身二维码。")
                // If only verifyHardware triggered the check, with blank hardware and a nonzero
                // id, this falls to false and the connection is rejected.
                val verified = when {
                    bluetooth.hardware.isNotBlank() -> standBluetoothIdentityMatches(bluetooth.hardware, hardware)
                    bluetooth.id == 0 && bluetooth.discoverIdentity -> standBluetoothAdvertisementMatches(bluetooth.provisionTarget?.name.orEmpty(), hardware)
                    else -> false
                }
                if (!verified) error("这不是刚才选择的设备，请靠近目标站架后重试")
                bluetooth.discoveryHardware = hardware
                bluetooth.identityVerified = true
                val service = gatt.getService(bluetooth.uuid(1))
                // The voice profile is only probed for unbound devices whose service exposes the
                // characteristic read as the version.
                if (bluetooth.id == 0 && service?.getCharacteristic(bluetooth.uuid(9)) != null) {
                    // A failed version read only skips the voice profile; cancellation still propagates.
                    val version = try {
                        bluetooth.read(9).toString(Charsets.US_ASCII)
                    } catch (cancelled: CancellationException) {
                        throw cancelled
                    } catch (ignored: Exception) {
                        ""
                    }
                    // The epoch check keeps a superseded session from writing the preference.
                    if (version.isNotEmpty() && generation == bluetooth.epoch) {
                        val local = DeviceProtocol.localVoiceProfile(version, service.getCharacteristic(bluetooth.uuid(172)) != null)
                        bluetooth.preferences.edit().putBoolean("stand.local.voice.$hardware", local).apply()
                    }
                }
            }
            // During network recovery, subscription and authorization are skipped and the loop
            // polls status instead.
            if (bluetooth.id > 0 && !bluetooth.networkRecovery) {
                val reporting = bluetooth.gatt?.getService(bluetooth.uuid(1))
                    ?.getCharacteristic(bluetooth.uuid(5))
                // In trim mode, metadata is subscribed even when the reporting characteristic
                // lacks the notify property.
                if (bluetooth.trimMode || (reporting != null && (reporting.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)) {
                    bluetooth.subscribeMetadata()
                }
                if (!bluetooth.trimMode) bluetooth.readingNotifications = bluetooth.subscribe(3)
                bluetooth.authorize()
            }
            // A newer session bumps epoch, so this loop ends without closing the shared
            // connection.
            while (isActive && generation == bluetooth.epoch) {
                // Polling pauses in 100 ms steps while network data is being sent, so reads don't
                // interleave with it.
                if (bluetooth.sendingNetwork) {
                    delay(100)
                    continue
                }
                if (bluetooth.id > 0 && !bluetooth.networkRecovery && standAuthorizationDue(
                        now = SystemClock.elapsedRealtime(),
                        authorizedAt = bluetooth.lastAuthorization
                    )
                ) {
                    bluetooth.authorize()
                }
                // A notification within the last second makes a polled read redundant; e.g. one
                // 400 ms ago waits 100 ms and rechecks.
                if (bluetooth.readingNotifications && bluetooth.lastReadingAt > 0L && SystemClock.elapsedRealtime() - bluetooth.lastReadingAt < 1_000) {
                    delay(100)
                    continue
                }
                val bytes = bluetooth.read(if (bluetooth.id == 0 || bluetooth.networkRecovery) 6 else 3)
                if (bluetooth.id == 0 || bluetooth.networkRecovery) {
                    val provisioning = WifiProvisionStatus.decode(bytes)
                    // In recovery, stage 4 without permission triggers re-authorization at most
                    // once per 5 s.
                    if (bluetooth.networkRecovery && provisioning.stage == 4 && !provisioning.allowed && SystemClock.elapsedRealtime() - bluetooth.lastAuthorization > 5_000) bluetooth.authorize()
                    bluetooth.provisionStage = provisioning.stage
                    bluetooth.provisionFailure = provisioning.failure
                    bluetooth.wifiConnected = provisioning.wifiConnected
                    // Stage 4 grants provisioning only in recovery mode.
                    bluetooth.provisionAllowed = provisioning.allowed && (bluetooth.networkRecovery || provisioning.stage != 4)
                    // The pairing code is exposed only once Wi-Fi is connected; otherwise it is
                    // empty.
                    bluetooth.pairingCode = provisioning.code.takeIf { provisioning.wifiConnected }.orEmpty()
                    // While configuring, the message is left untouched so that status polling does
                    // not overwrite it.
                    if (!bluetooth.configuring) bluetooth.message = if (bluetooth.networkRecovery) if (provisioning.wifiConnected) "设备已连接 Wi-Fi，等待清理确认" else "设备尚未联网，请恢复 Wi-Fi 完成清理" else provisioning.message
                } else {
                    bluetooth.acceptReading(bytes)
                }
                // The first successful status read ends the connecting phase and cancels its
                // timeout.
                if (bluetooth.id == 0 || bluetooth.networkRecovery) {
                    bluetooth.connecting = false
                    bluetooth.connectTimeout?.cancel()
                }
                delay(500)
            }
        } catch (error: Exception) {
            // Cancellation is rethrown so a stopped session neither closes the connection nor
            // replaces the message.
            if (error is CancellationException) throw error
            bluetooth.message = error.message ?: "蓝牙通信失败"
            bluetooth.close()
        }
}
