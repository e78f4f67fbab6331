package cn.renridor.android

import androidx.compose.runtime.MutableState

/** LocalStandDetail's last 64-byte status of the stand, as its pieces read it. */
internal fun localStandPacket(state: MutableState<ByteArray?>): ByteArray? = state.value
