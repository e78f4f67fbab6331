package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets LocalStandDetail's feeding tab, as its pieces set it. */
internal fun setLocalStandFeedingTab(state: MutableState<String>, value: String) {
    state.value = value
}
