package cn.renridor.android

import androidx.compose.runtime.MutableState

/** LocalStandDetail's confirmation that the stand holds a weighing, as its pieces read it. */
internal fun localStandWeighConfirmed(state: MutableState<Boolean>): Boolean = state.value
