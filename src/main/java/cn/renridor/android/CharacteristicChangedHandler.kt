/*
 * Routes a characteristic notification to a decoder chosen by its UUID, after the epoch check
 * drops stale ones.
 */
package cn.renridor.android

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGattCharacteristic

@SuppressLint("MissingPermission")
internal fun AndroidDeviceBluetooth.handleCharacteristicChanged(
    generation: Int,
    bluetooth: AndroidDeviceBluetooth,
    characteristic: BluetoothGattCharacteristic,
    bytes: ByteArray
) {
    // Ignore notifications from a connection that has since been replaced
    if (generation != bluetooth.epoch) return
    // Other UUIDs match no branch, so their bytes are dropped.
    when (characteristic.uuid) {
        bluetooth.uuid(5) -> bluetooth.decodeMetadata(bytes)
        bluetooth.uuid(3) -> bluetooth.acceptReading(bytes)
    }
}
