/*
 * Confirmation button that completes a nest removal on the server and then reloads the record. A
 * click sets removingNest, which disables the button. It then launches a coroutine that calls
 * completeNestRemoval and refetches detail and operations with the same compatibility headers. Any
 * failure is stored in errorMessage, and the coroutine finally clears removingNest and closes the
 * confirmation.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RecordNestRemovalAction(
    private val scope: CoroutineScope,
    private val currentUser: AppUser,
    private val apiClient: RenriDorApiClient,
    private val route: RecordRoute,
    private val detail: MutableState<RecordDetailPayload?>,
    private val operations: MutableState<List<RecordOperationItem>>,
    private val removingNest: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val showNestRemovalConfirm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = remember(scope, currentUser, apiClient, route, detail, operations) {
                {
                    removingNest.value = true
                    scope.launch {
                        // Complete the removal, then reload the record detail and its operations
                        runCatching {
                            val headers = CompatibilityHeaders.from(currentUser)
                            apiClient.completeNestRemoval(route.id, headers)
                            // Detail is refetched before operations, so if this fetch fails,
                            // operations keep their old value.
                            detail.value = apiClient.fetchRecordDetail(route.id, route.type, headers)
                            operations.value = apiClient.fetchRecordOperations(route.id, route.type, headers)
                        }.onFailure {
                            // Falls back to the fixed text when the exception has no message.
                            errorMessage.value = it.message ?: "确认失败"
                        }
                        // These lines run after success and after failure, because runCatching
                        // absorbs the exception.
                        removingNest.value = false
                        showNestRemovalConfirm.value = false
                    }
                }
            },
            enabled = !removingNest.value,
        ) {
            Text("确认拆除")
        }
    }
}
