package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets the positions StandServoTrim shows. */
internal fun standServoTrimSetPositions(positions: MutableState<List<Int>>, value: List<Int>) { positions.value = value }
