package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets StandServoTrim's message, as its pieces write it. */
internal fun standServoTrimSetMessage(message: MutableState<String>, value: String) { message.value = value }
