package cn.renridor.android

import androidx.compose.runtime.MutableState

/** The positions the stand had when StandServoTrim started. */
internal fun standServoTrimOriginal(original: MutableState<List<Int>>): List<Int> = original.value
