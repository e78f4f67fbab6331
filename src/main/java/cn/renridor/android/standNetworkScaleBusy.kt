package cn.renridor.android

import androidx.compose.runtime.MutableState

/** StandNetworkScale's busy, as its pieces read it. */
internal fun standNetworkScaleBusy(busy: MutableState<Boolean>): Boolean = busy.value
