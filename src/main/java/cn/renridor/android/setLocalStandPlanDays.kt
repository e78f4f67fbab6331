package cn.renridor.android

import androidx.compose.runtime.MutableIntState

/** Sets LocalStandDetail's edited plan's days (bit 0 Monday), as its pieces set it. */
internal fun setLocalStandPlanDays(state: MutableIntState, value: Int) {
    state.intValue = value
}
