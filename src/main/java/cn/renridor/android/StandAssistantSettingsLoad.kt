package cn.renridor.android

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Reloads the stand assistant settings into the given UI state holders.
internal suspend fun reloadStandAssistantSettings(
    client: RenriDorApiClient, path: String, user: AppUser?, busy: MutableState<Boolean>,
    value: MutableState<JSONObject?>, config: MutableState<JSONObject>, error: MutableState<String?>
) = loadStandAssistantSettings(client, path, user, busy, value, config, error)
