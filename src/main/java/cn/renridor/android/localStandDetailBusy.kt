package cn.renridor.android

import androidx.compose.runtime.MutableState

/** LocalStandDetail's busy flag (a command under way), as its pieces read it. */
internal fun MutableState<Boolean>.localStandDetailBusy(): Boolean = value
