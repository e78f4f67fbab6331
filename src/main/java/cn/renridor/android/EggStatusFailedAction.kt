package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * No-argument callback bound to one egg; each call asks incubationScreenUpdateStatus to set that same egg's status
 * to "failed".
 */
internal class EggStatusFailedAction(
    private val egg: IncubationEgg,
    private val scope: CoroutineScope,
    private val isSubmitting: MutableState<Boolean>,
    private val apiClient: RenriDorApiClient,
    private val headers: CompatibilityHeaders,
    private val message: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val cacheKey: PageOwner,
    private val eggs: MutableState<List<IncubationEgg>>,
) : () -> Unit {
    override fun invoke() {
        incubationScreenUpdateStatus(scope, isSubmitting, apiClient, headers, message, isLoading, cacheKey, eggs, egg, "failed")
    }
}
