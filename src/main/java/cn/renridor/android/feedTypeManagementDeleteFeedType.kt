/*
 * Deletes, then refetches, in one coroutine, so the shown list is only ever replaced by a fresh
 * server list.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 删除 [item] 后重新加载列表；结果写进 [message]。 */
internal fun feedTypeManagementDeleteFeedType(
    scope: CoroutineScope,
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    message: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    feedTypes: MutableState<List<FeedTypeItem>>,
    item: FeedTypeItem,
) {
    scope.launch {
        isLoading.value = true
        val headers = CompatibilityHeaders.from(currentUser)
        // If the delete throws, the refetch is skipped, the list stays as it was and the failure
        // text goes to message.
        loadResult {
            apiClient.deleteFeedType(item.id, headers)
            apiClient.fetchFeedTypes(headers)
        }.onSuccess {
            feedTypes.value = it
            message.value = "删除成功"
        }.onFailure { message.value = it.message ?: "删除失败" }
        // Runs after either outcome, so the loading flag clears.
        isLoading.value = false
    }
}
