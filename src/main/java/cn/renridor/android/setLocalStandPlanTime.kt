package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets LocalStandDetail's edited plan's time (HH:mm), as its pieces set it. */
internal fun setLocalStandPlanTime(state: MutableState<String>, value: String) {
    state.value = value
}
