package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets LocalStandDetail's edited plan's automatic outlet, as its pieces set it. */
internal fun setLocalStandPlanAutomatic(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
