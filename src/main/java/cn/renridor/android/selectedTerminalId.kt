package cn.renridor.android

import androidx.compose.runtime.MutableIntState

/** The id of the parrot StandWeighing saves the weight to, as its pieces read it. */
internal fun selectedTerminalId(selected: MutableIntState): Int = selected.intValue
