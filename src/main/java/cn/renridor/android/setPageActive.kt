package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Marks StandWeighing shown or left, as its pieces set it. */
internal fun setPageActive(pageActive: MutableState<Boolean>, value: Boolean) {
    pageActive.value = value
}
