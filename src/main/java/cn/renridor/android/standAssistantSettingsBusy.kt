package cn.renridor.android

import androidx.compose.runtime.MutableState

/** Whether StandAssistantSettings is loading or saving, as its sections read it. */
internal fun standAssistantSettingsBusy(busy: MutableState<Boolean>): Boolean = busy.value
