package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Sets StandNetworkScale's saveKey, as its pieces set it. */
internal fun setStandNetworkScaleSaveKey(saveKey: MutableState<String>, value: String) {
    saveKey.value = value
}
