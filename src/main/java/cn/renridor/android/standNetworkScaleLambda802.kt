package cn.renridor.android

import androidx.compose.runtime.MutableState

/** StandNetworkScale's saved, as its pieces read it. */
internal fun standNetworkScaleLambda802(saved: MutableState<Boolean>): Boolean = saved.value
