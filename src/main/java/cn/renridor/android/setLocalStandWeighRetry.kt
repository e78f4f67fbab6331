package cn.renridor.android

import androidx.compose.runtime.MutableIntState

/** Sets LocalStandDetail's weighing retry counter, as its pieces set it. */
internal fun setLocalStandWeighRetry(state: MutableIntState, value: Int) {
    state.intValue = value
}
