package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Marks StandWeighing's weighing saved or not, as its pieces set it. */
internal fun setStandSaved(saved: MutableState<Boolean>, value: Boolean) {
    saved.value = value
}
