package cn.renridor.android

import androidx.compose.runtime.MutableState

/** LocalStandDetail's message line, as its pieces read it. */
internal fun localStandMessage(state: MutableState<String>): String = state.value
