/*
 * Waits until metadata's trimAck equals ack, checking every 50 ms, and then returns metadata; a
 * lost connection, or an epoch that no longer equals generation, throws instead.
 */
package cn.renridor.android

import kotlinx.coroutines.delay
import org.json.JSONObject

internal suspend fun AndroidDeviceBluetooth.trimReply(ack: Int, generation: Int): JSONObject {
    while (metadata.optInt("trimAck") != ack) {
        if (generation != epoch || !connected) throw IllegalArgumentException("蓝牙已断开，请重新读取位置")
        delay(50)
    }
    // Checked again here because a match on the first test skips the loop body and its check.
    if (generation != epoch || !connected) throw IllegalArgumentException("蓝牙已断开，请重新读取位置")
    return metadata
}
