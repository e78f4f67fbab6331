package cn.renridor.android

import androidx.compose.runtime.MutableState

/** LocalStandDetail's weighing preparation message, as its pieces read it. */
internal fun localStandWeighMessage(state: MutableState<String>): String = state.value
