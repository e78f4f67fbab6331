package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Whether StandWeighing is still shown, as its pieces read it. */
internal fun isPageActive(pageActive: MutableState<Boolean>): Boolean = pageActive.value
