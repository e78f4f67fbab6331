package cn.renridor.android

import androidx.compose.runtime.MutableState

/** StandNetworkScale's saveKey, as its pieces read it. */
internal fun standNetworkScaleSaveKey(saveKey: MutableState<String>): String = saveKey.value
