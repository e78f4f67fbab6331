/*
 * Deletes one egg and reloads the list in one coroutine, guarded by isSubmitting so a repeat call
 * while one is running does nothing.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Deletes [egg] with its logs, then reloads the list. */
internal fun deleteEgg(
    scope: CoroutineScope,
    isSubmitting: MutableState<Boolean>,
    apiClient: RenriDorApiClient,
    headers: CompatibilityHeaders,
    message: MutableState<String>,
    isLoading: MutableState<Boolean>,
    cacheKey: PageOwner,
    eggs: MutableState<List<IncubationEgg>>,
    egg: IncubationEgg,
) {
    // The flag is checked and set before launching, so two quick calls cannot both start a delete.
    if (isSubmitting.value) return
    isSubmitting.value = true
    scope.launch {
        isLoading.value = true
        runCatching {
            apiClient.deleteIncubationEgg(egg.id, headers)
            loadIncubationEggs(apiClient, headers)
        }.onSuccess { list ->
            eggs.value = list
            // The fresh list also goes to incubationEggCache under the page owner key.
            incubationEggCache[cacheKey] = list
            message.value = "已删除 ${egg.displayLabel}"
        }.onFailure { message.value = "删除失败：${it.message ?: "请稍后重试"}" }
        // Both flags are cleared after success or failure, which allows the next delete.
        isLoading.value = false
        isSubmitting.value = false
    }
}
