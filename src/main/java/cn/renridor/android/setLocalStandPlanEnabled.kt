package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets LocalStandDetail's edited plan's enabled flag, as its pieces set it. */
internal fun setLocalStandPlanEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
