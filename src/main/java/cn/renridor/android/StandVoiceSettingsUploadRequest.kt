package cn.renridor.android

import org.json.JSONObject

// Recording uploads get a longer timeout than other device requests.
internal fun standVoiceDeviceRequest(
    api: RenriDorApiClient,
    path: String,
    user: AppUser,
): suspend (String, String, JSONObject) -> JSONObject = { suffix, method, body ->
    api.deviceRequest(path + suffix, user.id, method, body, if (suffix == "/recording") 60000 else AppEnvironment.REQUEST_TIMEOUT_MS)
}
