package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets the positions StandServoTrim last saved. */
internal fun standServoTrimSetSaved(saved: MutableState<List<Int>>, value: List<Int>) { saved.value = value }
