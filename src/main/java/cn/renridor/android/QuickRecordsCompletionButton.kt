/*
 * Confirm button that ends breeding for the selected record through the API, launched on the
 * caller's coroutine scope. It does nothing when no record is selected. It shares four states with
 * its caller. The completing flag disables it and the cancel button. The selected record supplies
 * the id. The reload counter rises on success. The error text is set on failure.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun QuickRecordsCompletionButton(
    completionScope: CoroutineScope,
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    isCompleting: MutableState<Boolean>,
    completingRecord: MutableState<RecentRecordSummary?>,
    reloadNonce: MutableState<Int>,
    errorMessage: MutableState<String?>,
) {
    TextButton(
        enabled = !isCompleting.value,
        onClick = {
            val target = completingRecord.value ?: return@TextButton
            isCompleting.value = true
            completionScope.launch {
                // Exceptions thrown by the API call are caught here and routed to onFailure.
                runCatching {
                    apiClient.completeBreeding(
                        id = target.id,
                        headers = CompatibilityHeaders.from(currentUser),
                    )
                }.onSuccess {
                    completingRecord.value = null
                    reloadNonce.value += 1
                }.onFailure {
                    errorMessage.value = it.message ?: "结束失败"
                    completingRecord.value = null
                }
                // Reset after either outcome, so both buttons are enabled again.
                isCompleting.value = false
            }
        },
    ) {
        Text("确定", color = PkTheme.primaryGreen)
    }
}
