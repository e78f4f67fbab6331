package cn.renridor.android

import androidx.compose.runtime.MutableIntState

/** The parrot StandNetworkScale saves to, as its pieces read it. */
internal fun standNetworkScaleSelected(selected: MutableIntState): Int = selected.intValue
