package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Reloads the egg list into [eggs] and the cache of [owner]; a failure shows in [message]. */
internal fun incubationScreenLoadEggs(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    client: RenriDorApiClient,
    headers: CompatibilityHeaders,
    owner: PageOwner,
    eggs: MutableState<List<IncubationEgg>>,
    message: MutableState<String>,
) {
    scope.launch {
        isLoading.value = true
        runCatching { loadIncubationEggs(client, headers) }
            .onSuccess {
                eggs.value = it
                incubationEggCache[owner] = it
            }
            .onFailure { message.value = "加载失败：${it.message ?: "请稍后重试"}" }
        isLoading.value = false
    }
}
