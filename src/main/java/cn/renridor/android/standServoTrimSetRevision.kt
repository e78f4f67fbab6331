package cn.renridor.android

import androidx.compose.runtime.MutableIntState

/** Sets the stand revision StandServoTrim works against. */
internal fun standServoTrimSetRevision(revision: MutableIntState, value: Int) { revision.intValue = value }
