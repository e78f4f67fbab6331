package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Marks StandServoTrim as started, as its connect step sets it. */
internal fun standServoTrimSetStarted(started: MutableState<Boolean>, value: Boolean) { started.value = value }
