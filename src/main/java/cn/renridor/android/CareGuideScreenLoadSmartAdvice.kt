package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opens the advice sheet and fetches the advice for the user's parrots. A tap while a fetch runs
 * only opens the sheet; an error leaves the last items in place.
 */
internal fun careGuideScreenLoadSmartAdvice(
    scope: CoroutineScope,
    showSmartAdvice: MutableState<Boolean>,
    isLoadingAdvice: MutableState<Boolean>,
    smartAdviceError: MutableState<String>,
    client: RenriDorApiClient,
    user: AppUser?,
    smartAdviceItems: MutableState<List<SmartCareAdviceItem>>,
) {
    showSmartAdvice.value = true
    if (isLoadingAdvice.value) return
    isLoadingAdvice.value = true
    smartAdviceError.value = ""
    scope.launch {
        loadResult { client.fetchSmartCareAdvice(CompatibilityHeaders.from(user)) }
            .onSuccess { smartAdviceItems.value = it.items }
            .onFailure { smartAdviceError.value = it.message ?: "智能建议加载失败" }
        isLoadingAdvice.value = false
    }
}
