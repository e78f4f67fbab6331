package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Fails once the trim page was left or the Bluetooth link dropped, so no later step runs. */
internal fun standServoTrimCheckActive(ble: AndroidDeviceBluetooth, active: MutableState<Boolean>) {
    check(active.value) { "微调已结束" }
    check(ble.connected) { "蓝牙已断开，请重新连接" }
}
