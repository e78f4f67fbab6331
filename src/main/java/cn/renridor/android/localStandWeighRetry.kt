package cn.renridor.android

import androidx.compose.runtime.MutableIntState

/** LocalStandDetail's weighing retry counter, as its pieces read it. */
internal fun localStandWeighRetry(state: MutableIntState): Int = state.intValue
