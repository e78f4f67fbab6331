/*
 * Turns a null result from the timed request, including a timeout, into SocketTimeoutException.
 */
package cn.renridor.android

import java.net.SocketTimeoutException
import org.json.JSONObject

suspend fun changeRewardResult(api: RenriDorApiClient, path: String, user: AppUser): JSONObject {
    return changeRewardRequest(api, path, user) ?: throw SocketTimeoutException("云端连接超时")
}
