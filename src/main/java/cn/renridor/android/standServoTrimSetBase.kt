package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets the stand's factory positions (trimBase), around which StandServoTrim trims. */
internal fun standServoTrimSetBase(base: MutableState<List<Int>>, value: List<Int>) { base.value = value }
