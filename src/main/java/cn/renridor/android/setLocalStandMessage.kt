package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets LocalStandDetail's message line, as its pieces set it. */
internal fun setLocalStandMessage(state: MutableState<String>, value: String) {
    state.value = value
}
