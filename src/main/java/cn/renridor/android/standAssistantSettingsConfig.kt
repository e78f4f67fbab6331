package cn.renridor.android

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** StandAssistantSettings' edited config, as its sections read it. */
internal fun standAssistantSettingsConfig(config: MutableState<JSONObject>): JSONObject = config.value
