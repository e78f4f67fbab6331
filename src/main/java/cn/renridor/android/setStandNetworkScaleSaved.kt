package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets StandNetworkScale's saved, as its pieces set it. */
internal fun setStandNetworkScaleSaved(saved: MutableState<Boolean>, value: Boolean) {
    saved.value = value
}
