package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Whether StandWeighing saved this weighing, as its pieces read it. */
internal fun isStandSaved(saved: MutableState<Boolean>): Boolean = saved.value
