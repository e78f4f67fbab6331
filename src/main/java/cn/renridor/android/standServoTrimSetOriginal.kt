package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets the positions the stand had when StandServoTrim started. */
internal fun standServoTrimSetOriginal(original: MutableState<List<Int>>, value: List<Int>) { original.value = value }
