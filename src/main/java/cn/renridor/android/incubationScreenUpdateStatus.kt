/*
 * Sends a status-only update and then refetches the whole list. It does not start while
 * isSubmitting is set, and it names the egg in the message from the server's reply.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Sets [egg]'s status ("hatched", "failed", ...) alone, then reloads the list. */
internal fun incubationScreenUpdateStatus(
    scope: CoroutineScope,
    isSubmitting: MutableState<Boolean>,
    client: RenriDorApiClient,
    headers: CompatibilityHeaders,
    message: MutableState<String>,
    isLoading: MutableState<Boolean>,
    owner: PageOwner,
    eggs: MutableState<List<IncubationEgg>>,
    egg: IncubationEgg,
    status: String,
) {
    if (isSubmitting.value) return
    isSubmitting.value = true
    scope.launch {
        // Every field but status is null, so only the status is sent.
        val request = IncubationEggRequest(null, null, null, null, status, null, null)
        isLoading.value = true
        // The reload runs only after the update returns. A failure in either call skips the list
        // and cache update.
        runCatching { client.updateIncubationEgg(egg.id, request, headers) to loadIncubationEggs(client, headers) }
            .onSuccess { (updated, list) ->
                eggs.value = list
                incubationEggCache[owner] = list
                // The returned egg is used, so the label and status text are the server's.
                message.value = "${updated.displayLabel}：${updated.statusText}"
            }
            .onFailure { message.value = "更新失败：${it.message ?: "请稍后重试"}" }
        // Both flags clear after either outcome.
        isLoading.value = false
        isSubmitting.value = false
    }
}
