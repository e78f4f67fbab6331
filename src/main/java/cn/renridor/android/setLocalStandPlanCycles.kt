package cn.renridor.android

import androidx.compose.runtime.MutableIntState

/** Sets LocalStandDetail's edited plan's portions, as its pieces set it. */
internal fun setLocalStandPlanCycles(state: MutableIntState, value: Int) {
    state.intValue = value
}
