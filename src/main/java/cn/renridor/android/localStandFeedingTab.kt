package cn.renridor.android

import androidx.compose.runtime.MutableState

/** LocalStandDetail's feeding tab, as its pieces read it. */
internal fun localStandFeedingTab(state: MutableState<String>): String = state.value
