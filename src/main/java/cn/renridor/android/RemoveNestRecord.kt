/*
 * Suspending helper that completes a nest removal for the summary's id. It then clears the
 * selection and bumps the reload counter, or records the error.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal suspend fun removeNestRecord(
    client: RenriDorApiClient,
    summary: RecentRecordSummary,
    user: AppUser,
    removingNestRecord: MutableState<RecentRecordSummary?>,
    reloadNonce: MutableState<Int>,
    errorMessage: MutableState<String?>,
    isCompleting: MutableState<Boolean>,
) {
    runCatching {
        client.completeNestRemoval(summary.id, CompatibilityHeaders.from(user))
    }.onSuccess {
        removingNestRecord.value = null
        reloadNonce.value += 1
    }.onFailure {
        errorMessage.value = it.message ?: "结束失败"
        removingNestRecord.value = null
    }
    // Cleared after either outcome. This function never sets the flag to true.
    isCompleting.value = false
}
