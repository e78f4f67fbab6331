package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets StandNetworkScale's busy, as its pieces set it. */
internal fun setStandNetworkScaleBusy(busy: MutableState<Boolean>, value: Boolean) {
    busy.value = value
}
