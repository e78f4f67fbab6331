package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets StandNetworkScale's busy, as its pieces set it. */
internal fun standNetworkScaleLambda806(busy: MutableState<Boolean>, value: Boolean) {
    busy.value = value
}
