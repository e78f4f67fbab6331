/*
 * Writes configuration packets in order via write(7, …), reporting progress before each, then
 * returns true.
 */
package cn.renridor.android

import android.annotation.SuppressLint

@SuppressLint("MissingPermission")
internal suspend fun AndroidDeviceBluetooth.sendConfigurePackets(
    packets: List<ByteArray>,
    generation: Int,
    bluetooth: AndroidDeviceBluetooth,
    onStatus: (String) -> Unit
): Boolean {
    for ((index, packet) in packets.withIndex()) {
        // Rechecked per packet: a disconnect mid-send throws IllegalStateException and skips the
        // rest.
        check(generation == bluetooth.epoch && bluetooth.connected) {
            "蓝牙已断开，请重新连接后重试"
        }
        bluetooth.configureProgress(onStatus, "正在发送网络信息（${index + 1}/${packets.size}）…")
        bluetooth.write(7, packet)
    }
    return true
}
