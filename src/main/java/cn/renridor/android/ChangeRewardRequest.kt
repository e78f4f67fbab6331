/*
 * Issues a device request for the user, returning null if it takes over three seconds.
 */
package cn.renridor.android

import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

suspend fun changeRewardRequest(
    api: RenriDorApiClient,
    path: String,
    user: AppUser
): JSONObject? = withTimeoutOrNull(3000L) {
    api.deviceRequest(path, user.id, connectTimeout = 1500)
}
