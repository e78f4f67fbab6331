/*
 * PUTs the payload to the user's device path and returns the JSON response, if any.
 */
package cn.renridor.android

import org.json.JSONObject

internal suspend fun putRewardState(
    api: RenriDorApiClient,
    path: String,
    user: AppUser,
    payload: JSONObject
): JSONObject? = api.deviceRequest(path, user.id, method = "PUT", body = payload)
