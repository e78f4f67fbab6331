package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Opens or closes LocalStandDetail's Wi-Fi sheet, as its pieces set it. */
internal fun MutableState<Boolean>.localStandDetailSetNetworkSettings(value: Boolean) {
    this.value = value
}
