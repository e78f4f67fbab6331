package cn.renridor.android

import androidx.compose.runtime.MutableState

/** StandNetworkScale's saved, as its pieces read it. */
internal fun standNetworkScaleSaved(saved: MutableState<Boolean>): Boolean = saved.value
