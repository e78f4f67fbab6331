/*
 * Pairs a discovered Bluetooth device with its display name and signal strength.
 */
package cn.renridor.android

import android.bluetooth.BluetoothDevice

data class NearbyStand(val device: BluetoothDevice, val name: String, val rssi: Int)
