package cn.renridor.android

import androidx.compose.runtime.MutableIntState

/** The stand revision StandServoTrim works against. */
internal fun standServoTrimRevision(revision: MutableIntState): Int = revision.intValue
