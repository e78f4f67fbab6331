package cn.renridor.android

import androidx.compose.runtime.MutableIntState

/** Sets LocalStandDetail's plan slot being edited (-1: none), as its pieces set it. */
internal fun setLocalStandPlan(state: MutableIntState, value: Int) {
    state.intValue = value
}
