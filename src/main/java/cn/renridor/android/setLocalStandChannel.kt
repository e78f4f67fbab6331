package cn.renridor.android

import androidx.compose.runtime.MutableIntState

/** Sets LocalStandDetail's weighing channel (1 perch, 0 tray), as its pieces set it. */
internal fun setLocalStandChannel(state: MutableIntState, value: Int) {
    state.intValue = value
}
