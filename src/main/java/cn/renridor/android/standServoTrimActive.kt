package cn.renridor.android

import androidx.compose.runtime.MutableState

/** StandServoTrim's active flag, as its connect loop reads it. */
internal fun standServoTrimActive(active: MutableState<Boolean>): Boolean = active.value
