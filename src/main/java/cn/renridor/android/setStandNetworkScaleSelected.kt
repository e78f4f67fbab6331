package cn.renridor.android

import androidx.compose.runtime.MutableIntState

/** Sets the parrot StandNetworkScale saves to, as its pieces set it. */
internal fun setStandNetworkScaleSelected(selected: MutableIntState, value: Int) {
    selected.intValue = value
}
