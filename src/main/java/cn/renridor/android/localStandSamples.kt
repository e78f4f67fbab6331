package cn.renridor.android

import androidx.compose.runtime.MutableState

/** LocalStandDetail's last readings in grams, as its pieces read it. */
internal fun localStandSamples(state: MutableState<List<Double>>): List<Double> = state.value
