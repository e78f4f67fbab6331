package cn.renridor.android

import androidx.compose.runtime.MutableIntState

/** LocalStandDetail's weighing channel (1 perch, 0 tray), as its pieces read it. */
internal fun localStandChannel(state: MutableIntState): Int = state.intValue
