/*
 * Filters BLE scan results down to stand advertisements and then, on the bluetooth scope, keeps a
 * nearby list keyed by device address. A result passes if its name starts with the prefix for the
 * current type and, when an id and hardware are set, matches that hardware. After the nearby
 * update it connects if the device is the remembered address or auto-select matches the hardware.
 */
package cn.renridor.android

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import kotlinx.coroutines.launch

class AndroidDeviceBluetoothScanCallback(
    private val bluetooth: AndroidDeviceBluetooth
) : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        if (!bluetooth.scanning) return
        val name = result.scanRecord?.deviceName ?: result.device.name.orEmpty()
        if (!name.startsWith(DeviceProtocol.prefixes[bluetooth.type].orEmpty())) return
        if (
            bluetooth.id > 0 && bluetooth.hardware.isNotBlank() &&
            !standBluetoothAdvertisementMatches(name, bluetooth.hardware)
        ) return
        // The captured epoch lets the coroutine drop a result whose scan was stopped or restarted
        // before it ran.
        val generation = bluetooth.epoch
        bluetooth.scope.launch {
            if (
                !bluetooth.scanning || generation != bluetooth.epoch ||
                !bluetooth.connectionAllowed()
            ) return@launch
            val nearbyStand = NearbyStand(result.device, name, result.rssi)
            val index = bluetooth.nearby.indexOfFirst {
                it.device.address == result.device.address
            }
            // Replacing by address keeps one entry per device, holding its latest name and RSSI.
            bluetooth.nearby = if (index < 0) bluetooth.nearby + nearbyStand
            else bluetooth.nearby.toMutableList().also { it[index] = nearbyStand }
            if (
                bluetooth.id > 0 &&
                (
                    bluetooth.preferences.getString(bluetooth.rememberedKey, null) ==
                        result.device.address ||
                        (
                            bluetooth.autoSelectTarget &&
                                standBluetoothAdvertisementMatches(
                                    name,
                                    bluetooth.hardware
                                )
                            )
                    )
            ) bluetooth.connect(nearbyStand)
        }
    }

    override fun onScanFailed(errorCode: Int) {
        bluetooth.scope.launch {
            bluetooth.message = "蓝牙搜索失败（$errorCode），请重试"
        }
    }
}
