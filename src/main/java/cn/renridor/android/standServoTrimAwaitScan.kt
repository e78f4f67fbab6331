package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Connects to the stand whose name ends like target once the scan finds it. */
internal suspend fun standServoTrimAwaitScan(ble: AndroidDeviceBluetooth, active: MutableState<Boolean>, target: String) =
    ServoTrimConnectLoop(ble, active, target).run()
