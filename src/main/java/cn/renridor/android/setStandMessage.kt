package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets StandWeighing's message line, as its pieces set it. */
internal fun setStandMessage(message: MutableState<String>, value: String) {
    message.value = value
}
