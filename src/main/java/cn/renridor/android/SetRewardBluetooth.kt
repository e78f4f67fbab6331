/*
 * Asks the Bluetooth connection to turn local reward on or off.
 */
package cn.renridor.android

suspend fun setRewardBluetooth(
    bluetooth: AndroidDeviceBluetooth,
    target: Boolean
): Boolean = bluetooth.setLocalReward(target)
