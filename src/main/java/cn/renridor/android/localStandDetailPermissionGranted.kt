package cn.renridor.android

import androidx.compose.runtime.MutableState

/** LocalStandDetail's Bluetooth permission flag, as its pieces read it. */
internal fun MutableState<Boolean>.localStandDetailPermissionGranted(): Boolean = value
