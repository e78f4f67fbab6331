package cn.renridor.android

import java.io.IOException

// Raised when a device operation needs network access; carries the device's
// Bluetooth name, hardware id and whether an offline handoff is possible.
class DeviceNetworkRequired(
    message: String,
    val bluetoothName: String,
    val hardwareId: String = "",
    val offlineHandoff: Boolean = false
) : IOException(message)
