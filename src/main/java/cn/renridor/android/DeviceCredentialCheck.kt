/*
 * Fetches the user's current device credential and compares it with the token the caller holds; a
 * mismatch reports a 401 error through fail, then ends the coroutine.
 */
package cn.renridor.android

import java.util.concurrent.CancellationException

internal suspend fun checkDeviceCredential(
    api: RenriDorApiClient,
    user: AppUser,
    token: String,
    fail: (Exception) -> Unit
): String {
    val current = api.deviceCredential(user.id).token
    // A different token means the signed-in account changed meanwhile
    if (current != token) {
        fail(DeviceHttpException(401, "账号已切换，请重新打开设备"))
        // Coroutines treat CancellationException as cancellation rather than failure, so the
        // caller stops after fail has already shown the error.
        throw CancellationException()
    }
    return current
}
