package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets LocalStandDetail's open confirmation, as its pieces set it. */
internal fun setLocalStandConfirmation(state: MutableState<StandConfirmation?>, value: StandConfirmation?) {
    state.value = value
}
