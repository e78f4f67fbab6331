package cn.renridor.android

import androidx.compose.runtime.MutableState

/** StandWeighing's weighing place over Bluetooth, "perch" or "tray", as its pieces read it. */
internal fun standBluetoothWeighingMode(mode: MutableState<String>): String = mode.value
