package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Whether StandServoTrim's page is still open, as its pieces read it. */
internal fun standServoTrimIsActive(active: MutableState<Boolean>): Boolean = active.value
