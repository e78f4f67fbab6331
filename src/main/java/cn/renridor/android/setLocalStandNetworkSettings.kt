package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets LocalStandDetail's Wi-Fi sheet flag, as its pieces set it. */
internal fun setLocalStandNetworkSettings(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
